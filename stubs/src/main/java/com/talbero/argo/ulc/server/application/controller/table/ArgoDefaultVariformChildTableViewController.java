package com.talbero.argo.ulc.server.application.controller.table;

/** Stand-in for the host framework: the argo default variform child table view controller (declared; its members are still to be written). */
public class ArgoDefaultVariformChildTableViewController extends com.talbero.framework.ulc.server.application.controller.form.widget.DefaultVariformChildTableViewController {
}
