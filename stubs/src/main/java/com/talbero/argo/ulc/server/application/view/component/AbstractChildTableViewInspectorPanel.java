package com.talbero.argo.ulc.server.application.view.component;

/** Stand-in for the host framework: the child table view inspector panel (declared; its members are still to be written). */
public abstract class AbstractChildTableViewInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractTableViewInspectorPanel {
}
