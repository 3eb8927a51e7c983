package com.talbero.argo.zk.server.application.view.widget.factory;

/** Stand-in for the host framework: TODO. */
public class ArgoZkFormWidgetFactory {
}
