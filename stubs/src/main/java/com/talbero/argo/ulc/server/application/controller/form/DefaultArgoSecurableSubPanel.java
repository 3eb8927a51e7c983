package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: the default argo securable sub panel (declared; its members are still to be written). */
public class DefaultArgoSecurableSubPanel extends com.talbero.framework.ulc.server.application.view.panel.AbstractPanel implements com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableSubPanel {
}
