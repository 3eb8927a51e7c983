package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: TODO. */
public class ArgoVariformUiCommandTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController {
}
