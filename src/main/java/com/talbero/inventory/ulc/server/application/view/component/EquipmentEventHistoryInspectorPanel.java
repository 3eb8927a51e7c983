/*
 * Shows the event history of one equipment state record as a child table in an inspector. The
 * constructor hands the record key and an event-history table controller for "EquipmentState" to
 * the parent panel, which builds the table.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController;

import java.io.Serializable;

public class EquipmentEventHistoryInspectorPanel extends AbstractChildTableViewInspectorPanel{

  public EquipmentEventHistoryInspectorPanel(Serializable inEqsGkey) {
    super(inEqsGkey, null, new EventHistoryChildTableViewController(
            "TABLE_EVENT_HISTORY_BASE", (String)null, "EquipmentState"));

  }

  public String getInspectorName() {
    return ViewHelper.getTranslation(ArgoPropertyKeys.EVENT_HISTORY);
  }
}
