package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractSecurableInspectorPanel extends com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel implements com.talbero.framework.ulc.server.security.ISecurablePanel {
}
