/*
 * Inspector panel listing units planned to leave on a carrier visit that are not yet loaded. The
 * constructor resolves the visit-details key into the carrier visit's key once and stores it.
 * createTableViewController then builds a unit table whose query tests both the intended outbound
 * visit and the unit's current position against that stored key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;

import java.io.Serializable;

public class LoadListInspectorPanel extends AbstractTableViewInspectorPanel {

  /**
   * Carrier visit key, not the details key given to the constructor; the anonymous controller
   * reads it each time its query is built.
   */
  private Serializable _cvGkey;

  public LoadListInspectorPanel(Serializable inCvdGkey) {
    // Compound path CVD_CV then CV_GKEY follows the details record to its carrier visit and reads
    // that visit's key in one "VisitDetails" lookup.
    MetafieldId cvGkey = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV , ArgoField.CV_GKEY);
    _cvGkey = (Serializable)ViewHelper.getEntityFieldValue("VisitDetails", inCvdGkey, cvGkey);
  }

  protected
  @Override
  ITableViewController createTableViewController() {
    ITableViewController controller = new UnitQueryTableViewController("INV044") {

      @Override
      protected DataQuery createQuery() {
        TableQueryFactory tableQueryFactory = new TableQueryFactory();

        // units intended to go out on this visit that are not yet aboard it
        return (tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())

            .addDqPredicate(
                PredicateFactory.eq(InventoryField.UFV_INTENDED_OB_CV, _cvGkey))

            .addDqPredicate(
                PredicateFactoryBase.disjunction()
                  .add(PredicateFactory.ne(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
                  .add(PredicateFactory.ne(UnitField.UFV_POS_LOC_GKEY, _cvGkey))));
      }
    };

    return controller;
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_LOAD_LIST);
  }

}
