package com.talbero.services.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.services.ulc.server.application.controller.table.EventHistoryChildTableViewController;

import java.io.Serializable;

/** Stand-in for the host framework: the inspector tab of an entity's service events. */
public class EventHistoryInspectorPanel extends AbstractChildTableViewInspectorPanel {

  public EventHistoryInspectorPanel(Serializable inEntityGkey, String inEntityName, EventHistoryChildTableViewController inController) {
    super(inEntityGkey, inEntityName, inController);
  }
}
