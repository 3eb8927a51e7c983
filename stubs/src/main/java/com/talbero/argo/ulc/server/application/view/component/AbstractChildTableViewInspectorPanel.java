package com.talbero.argo.ulc.server.application.view.component;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractChildTableViewInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel {
}
