package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: the inspector panel (declared; its members are still to be written). */
public abstract class AbstractInspectorPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractPanel implements com.talbero.argo.ulc.server.application.controller.form.IInspectorPanel {
}
