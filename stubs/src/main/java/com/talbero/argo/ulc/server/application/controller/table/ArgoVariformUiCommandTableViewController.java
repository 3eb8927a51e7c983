package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: a table whose actions run as variform UI commands (here as the table's). */
public class ArgoVariformUiCommandTableViewController extends ArgoDefaultVariformTableViewController {
    public ArgoVariformUiCommandTableViewController(String inTableVariformId) {
        super(inTableVariformId);
    }

    public ArgoVariformUiCommandTableViewController(String inTableVariformId, String inFormVariformId) {
        super(inTableVariformId, inFormVariformId);
    }

    /** The query is made again and the rows are read again. */
    public void rebuildQueryAndRefreshTable() {
        replaceQuery();
    }
}
