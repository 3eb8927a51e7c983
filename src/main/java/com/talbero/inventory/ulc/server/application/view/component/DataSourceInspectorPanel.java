/*
 * Builds a table of property-source records whose applied-to entity and primary key match any of
 * six related objects of one unit. Five keys come from the constructor. The sixth, the equipment
 * key, is read from the "Unit" entity named by the UE key each time the query is built. Each
 * object gives one AND of entity name and key, and the six are ORed onto the table's base query.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.Junction;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.AbstractUnitTableViewController;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * Show list of data sources
 */
public class DataSourceInspectorPanel extends AbstractTableViewInspectorPanel {
  private Serializable _ufvGkey;
  private Serializable _unitGkey;
  private Serializable _ueGkey;
  private Serializable _eqsGkey;
  private Serializable _gdsGkey;
  private Serializable _hazardsGkey;


  /**
   * Parameter order differs from field order: the unit key comes first and the UFV key second, so
   * callers must pass them in that order.
   */
  public DataSourceInspectorPanel(Serializable inUnitGkey, Serializable inUfvGkey, Serializable inUeGkey,
                                  Serializable inEqsGkey, Serializable inGdsGkey, Serializable inHazardsGkey) {
    _unitGkey = inUnitGkey;
    _ufvGkey = inUfvGkey;
    _ueGkey = inUeGkey;
    _eqsGkey = inEqsGkey;
    _gdsGkey = inGdsGkey;
    _hazardsGkey = inHazardsGkey;
  }

  protected ITableViewController createTableViewController() {
    ITableViewController controller = new AbstractUnitTableViewController("ARG113", "ARG114") {
      @Override
      protected DataQuery createQuery() {
        Junction ufvPredicate = PredicateFactoryBase.conjunction()
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "UnitFacilityVisit"))
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, _ufvGkey));
        Junction unitPredicate = PredicateFactoryBase.conjunction()
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "Unit"))
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, _unitGkey));


        // Looked up rather than passed in: this is the UE_EQUIPMENT value of the "Unit" entity
        // keyed by _ueGkey, fetched again on every createQuery call.
        Serializable eqGkey = ((Serializable) ViewHelper.getEntityFieldValue("Unit",
                                                                _ueGkey, InventoryField.UE_EQUIPMENT));
        // Only records whose applied-to entity name is "Container" can match this branch.
        Junction eqPredicate = PredicateFactoryBase.conjunction()
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "Container"))
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, eqGkey));

        Junction eqStatePredicate = PredicateFactoryBase.conjunction()
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "EquipmentState"))
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, _eqsGkey));

        Junction goodsPredicate =  PredicateFactoryBase.conjunction()
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "GoodsBase"))
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, _gdsGkey));

        Junction hazardsPredicate = PredicateFactoryBase.conjunction()
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_ENTITY, "Hazards"))
            .add(PredicateFactory.eq(ArgoField.PRPSRC_APPLIED_TO_PRIMARY_KEY, _hazardsGkey));

        TableQueryFactory tableQueryFactory = new TableQueryFactory();
        // A record is listed if any branch matches. For example, one with applied-to entity
        // "Hazards" and key equal to _hazardsGkey is listed. One with entity "Hazards" but key
        // equal to _gdsGkey matches no branch and is left out.
        return tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())
            .addDqPredicate(PredicateFactoryBase.disjunction().add(ufvPredicate).add(unitPredicate)
                .add(eqPredicate).add(eqStatePredicate).add(goodsPredicate).add(hazardsPredicate));
      }
    };

    return controller;
  }

  @Nullable
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_DATASOURCE);
  }
}
