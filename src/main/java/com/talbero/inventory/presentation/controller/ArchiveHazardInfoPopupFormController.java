/*
 * Fills the hazard popup widget with a text summary of the archived unit's hazard items.
 * setWidgetValue intercepts that one widget, and buildComponent queries the distinct IMDG class,
 * explosive class, UN number and proper name of each ArchiveHazardItem linked to the hazards
 * record found through the inherited getHazardsGkey, then joins them into one line per row. All
 * other widgets go to the inherited behaviour.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.imdg.ImdgClass;

/**
 * Provides the archive hazard information in the populated popup
 *
 */
public class ArchiveHazardInfoPopupFormController extends ArchiveUnitBaseFormController {

  /**
   * Prepares details of Archive Hazard
   *
   * @param inWidget the widget
   * @param inValue  value
   */
  public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
    // Only the hazard popup metafield is built here, and its incoming value is ignored because the
    // text is rebuilt from a fresh query.
    if (InventoryBizMetafield.AR_HAZARDS_INFO_POPUP.equals(inWidget.getMetafieldId())) {
      inWidget.setValue(buildComponent());
    } else {
      super.setWidgetValue(inWidget, inValue);
    }
  }

  /**
   * Prepares component pane.
   *
   * @return the hazard lines, one per hazard item
   */
  private String buildComponent() {


    DomainQuery dq = QueryUtils.createDomainQuery("ArchiveHazardItem")
        .addDqField(InventoryArchiveField.AR_HZRDI_IMDG_CLASS)
        .addDqField(InventoryArchiveField.AR_HZRDI_EXPLOSIVE_CLASS)
        .addDqField(InventoryArchiveField.AR_HZRDI_U_NNUM)
        .addDqField(InventoryArchiveField.AR_HZRDI_PROPER_NAME)
        .addDqPredicate(PredicateFactory.eq(InventoryArchiveField.AR_HZRDI_HAZARDS, getHazardsGkey()));
    // Distinct fields collapse hazard items that share all four values into one row, so identical
    // hazards print once.
    dq.setDqFieldsDistinct();


    StringBuilder paneBuf = new StringBuilder();
    StringBuilder buf = new StringBuilder();

    UserContext uc = FrameworkPresentationUtils.getUserContext();
    BizResponse br = CrudDelegate.doDomainQuery(uc, dq);

    QueryResult queryResult = br.getQueryResult();

    // Walks the result window inclusively, from the first to the last row index the result
    // reports.
    for (int row = queryResult.getFirstResult(); row <= queryResult.getLastResult(); row++) {
      ImdgClass imdgClass = (ImdgClass) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_IMDG_CLASS);
      String explosiveClass = (String) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_EXPLOSIVE_CLASS);
      String unNum = (String) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_U_NNUM);
      String properName = (String) queryResult.getValue(row, InventoryArchiveField.AR_HZRDI_PROPER_NAME);
      // The line buffer is reused for each row, so it is cleared first. The class always leads,
      // and each optional part is added after a comma only when it is not null; for example, class
      // key K with UN number 1234 and nothing else gives "class K, UN1234".
      buf.setLength(0);
      buf.append("class ").append(imdgClass.getKey());
      if (explosiveClass != null) {
        buf.append(", ");
        buf.append(explosiveClass);
      }
      if (unNum != null) {
        buf.append(", ");
        buf.append("UN").append(unNum);
      }
      if (properName != null) {
        buf.append(", ");
        buf.append(properName);
      }
      paneBuf.append(buf.toString());
      // Each line ends with a space and a newline, and an empty result returns an empty string.
      paneBuf.append(" \n");
    }

    return paneBuf.toString();
  }
}
