package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.ulc.server.application.controller.table.ITableViewController;

/** Stand-in for the host framework: the controller of a desktop table variform (to be completed). */
public class ArgoDefaultVariformTableViewController implements ITableViewController {
    public void refresh() {
    }
}
