/*
 * Inspector panel showing reefer recording rows as a child table of the reefer record key it is
 * given, using a controller looked up by name. ReeferInspectorPanel owns one and re-targets it
 * through setPrimaryKey and refresh.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;

public class ReeferRecordingHistoryInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public ReeferRecordingHistoryInspectorPanel(Serializable inPrimaryKey) {
    super(inPrimaryKey, null, lookupChildTableViewController("reeferRecordChildTableViewController"));
  }

  @Override
  public String getInspectorName() {
    return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_REEFER_HISTORY);
  }

}
