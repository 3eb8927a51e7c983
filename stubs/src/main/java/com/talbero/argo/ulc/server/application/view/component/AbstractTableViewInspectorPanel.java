package com.talbero.argo.ulc.server.application.view.component;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractTableViewInspectorPanel extends com.talbero.argo.ulc.server.application.controller.form.AbstractSecurableInspectorPanel {
}
