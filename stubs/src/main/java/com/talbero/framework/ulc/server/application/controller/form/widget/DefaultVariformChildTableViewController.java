package com.talbero.framework.ulc.server.application.controller.form.widget;

/** Stand-in for the host framework: TODO. */
public class DefaultVariformChildTableViewController extends com.talbero.argo.ulc.server.application.controller.table.ArgoDefaultVariformTableViewController {
}
