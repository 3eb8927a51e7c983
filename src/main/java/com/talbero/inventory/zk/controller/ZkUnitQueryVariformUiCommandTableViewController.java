package com.talbero.inventory.zk.controller;

import com.talbero.argo.zk.controller.ArgoDefaultTableController;

/**
 * ZK table controller of the unit variform queries.
 */
public class ZkUnitQueryVariformUiCommandTableViewController extends ArgoDefaultTableController {

    /**
     * Puts the table manager's current query on the table; here the table is simply read again.
     */
    public void replaceQuery() {
        getTable().refresh();
    }

    public void rebuildQueryAndRefreshTable() {
        replaceQuery();
    }
}
