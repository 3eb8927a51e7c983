package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the flag history child table view controller (declared; its members are still to be written). */
public class FlagHistoryChildTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController {
}
