package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: the securable inspector panel (declared; its members are still to be written). */
public abstract class AbstractSecurableInspectorPanel extends com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel implements com.talbero.framework.ulc.server.security.ISecurablePanel {
}
