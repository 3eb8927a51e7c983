package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: the argo securable aware sub panel (declared; its members are still to be written). */
public interface IArgoSecurableAwareSubPanel {
}
