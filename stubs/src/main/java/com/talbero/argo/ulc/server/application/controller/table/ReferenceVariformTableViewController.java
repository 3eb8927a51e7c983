package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the reference variform table view controller (declared; its members are still to be written). */
public class ReferenceVariformTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController {
}
