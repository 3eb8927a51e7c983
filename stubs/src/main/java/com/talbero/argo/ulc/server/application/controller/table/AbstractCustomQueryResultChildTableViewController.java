package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the custom query result child table view controller (declared; its members are still to be written). */
public abstract class AbstractCustomQueryResultChildTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController {
}
