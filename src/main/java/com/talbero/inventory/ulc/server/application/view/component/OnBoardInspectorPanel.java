/*
 * Inspector panel listing units currently aboard a carrier visit. As in the load list panel, the
 * constructor turns the visit-details key into the carrier visit key and caches it for the table
 * controller's query. Units are matched only on their current position, not on their intended
 * visit.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.query.DataQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.table.TableQueryFactory;
import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.ulc.server.application.controller.table.UnitQueryTableViewController;

import java.io.Serializable;

public class OnBoardInspectorPanel extends AbstractTableViewInspectorPanel {

  /**
   * Holds the carrier visit key resolved in the constructor; createQuery reads it whenever the
   * table query is rebuilt.
   */
  private Serializable _cvGkey;

  public OnBoardInspectorPanel(Serializable inCvdGkey) {
    // The compound field reaches through the details record to its carrier visit, so the cached
    // value is the visit key rather than inCvdGkey.
    MetafieldId cvGkey = MetafieldIdFactory.getCompoundMetafieldId(ArgoField.CVD_CV , ArgoField.CV_GKEY);
    _cvGkey = (Serializable) ViewHelper.getEntityFieldValue("VisitDetails", inCvdGkey, cvGkey);
  }

  protected
  @Override
  ITableViewController createTableViewController() {
    ITableViewController controller = new UnitQueryTableViewController("INV043") {

      @Override
      protected DataQuery createQuery() {
        TableQueryFactory tableQueryFactory = new TableQueryFactory();

        // Both predicates must hold: a unit whose location key is 42 is listed only if its
        // location type is also VESSEL, so a non-vessel position with the same key value is not
        // counted as aboard.
        return (tableQueryFactory.createDomainQuery(getTable(), getTableDefinition())

            .addDqPredicate(
                PredicateFactory.eq(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))

            .addDqPredicate(
                  PredicateFactory.eq(UnitField.UFV_POS_LOC_GKEY, _cvGkey)));

      }
    };

    return controller;
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ON_BOARD);
  }

}
