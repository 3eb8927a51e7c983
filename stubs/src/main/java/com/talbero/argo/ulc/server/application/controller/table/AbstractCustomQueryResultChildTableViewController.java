package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractCustomQueryResultChildTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController {
}
