/*
 * Controls the hazard widget of the archived unit status form. The widget shows a translated
 * hazards label when the visit's goods have a hazards record, and on inspector forms a click opens
 * a modal dialog form for the same visit.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.AttributeUtils;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.DestinationEnum;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaEventListener;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;

/**
 * Archive unit status form controller.
 */
public class ArchiveUnitStatusFormController extends ArchiveUnitBaseFormController {


  @Override
  public void setWidgetValue(ICarinaWidget inWidget, Object inValue) {
    // The widget is left unset when there is no hazards record, so no label appears.
    if (InventoryBizMetafield.AR_UNIT_HAZARDS.equals(inWidget.getMetafieldId())) {
      if (getHazardsGkey() != null)
        inWidget.setValue(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INSPECTOR_HAZARDS));
    } else {
      super.setWidgetValue(inWidget, inValue);
    }
  }

  /*
  Configure the popup panel for hazard details
   */
  @Override
  protected void configure() {
    super.configure();
    // The listener is added only on inspector forms, with a missing attribute counting as false,
    // and only when both the widget and a hazards record exist.
    Boolean isInspectorForm = AttributeUtils.getAttributeAsBooleanOrDefault(getAttribute("inspectorForm"), false);
    if (isInspectorForm) {
      ICarinaWidget hzrdWidget = getFormWidget(InventoryBizMetafield.AR_UNIT_HAZARDS);
      if (hzrdWidget != null && getHazardsGkey() != null) {
        hzrdWidget.addEventListener(new AbstractCarinaEventListener() {
          protected void safeActionPerformed(CarinaUIEvent inCarinaUIEvent) {
            VariformUiCommand hazardInfo = new VariformUiCommand("FORM_ARCHIVE_HAZARD_INFO");
            hazardInfo.setAttribute("destination", DestinationEnum.DIALOG);
            hazardInfo.setAttribute("modalDialog", true);
            hazardInfo.setParent(getParentWindow());
            // The dialog runs against the archived visit entity, with the resolved visit gkey as
            // its single primary key.
            hazardInfo.execute("ArchiveUnitFacilityVisit", new Serializable[]{getArchiveUfvGkey()});
          }
        });
      }
    }
  }
}
