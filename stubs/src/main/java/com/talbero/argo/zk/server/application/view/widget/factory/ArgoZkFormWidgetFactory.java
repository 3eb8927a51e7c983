package com.talbero.argo.zk.server.application.view.widget.factory;

/** Stand-in for the host framework: the argo zk form widget factory (declared; its members are still to be written). */
public class ArgoZkFormWidgetFactory {
}
