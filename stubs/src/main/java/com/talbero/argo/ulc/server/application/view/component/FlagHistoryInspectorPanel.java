package com.talbero.argo.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.table.FlagHistoryChildTableViewController;

import java.io.Serializable;

/** Stand-in for the host framework: the inspector tab of the holds and permissions history of an entity. */
public abstract class FlagHistoryInspectorPanel extends AbstractChildTableViewInspectorPanel {
    protected FlagHistoryInspectorPanel(Serializable inLogicalEntityGkey, String inEntityName) {
        super(inLogicalEntityGkey, inEntityName, new FlagHistoryChildTableViewController("TABLE_IMPEDIMENTS_BASE", null, inEntityName));
    }
}
