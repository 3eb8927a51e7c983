package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: TODO. */
public class ArgoDefaultVariformTableViewController implements com.talbero.framework.ulc.server.application.controller.table.ITableViewController {
}
