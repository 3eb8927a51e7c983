package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the argo variform ui command child table view controller (declared; its members are still to be written). */
public class ArgoVariformUiCommandChildTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformChildTableViewController {
}
