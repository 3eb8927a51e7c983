package com.talbero.argo.ulc.server.application.view.component;

/** Stand-in for the host framework: the flag history inspector panel (declared; its members are still to be written). */
public abstract class FlagHistoryInspectorPanel extends com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel {
}
