package com.talbero.argo.ulc.server.application.view.component;

/** Stand-in for the host framework: TODO. */
public class FlagHistoryInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel {
}
