package com.talbero.framework.ulc.server.application.controller.form.widget;

/** Stand-in for the host framework: the default variform child table view controller (declared; its members are still to be written). */
public class DefaultVariformChildTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController {
}
