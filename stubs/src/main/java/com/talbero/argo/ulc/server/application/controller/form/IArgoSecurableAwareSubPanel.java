package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: an inspector tab that names its own guard. */
public interface IArgoSecurableAwareSubPanel {
    IArgoSecurableSubPanel getSecurableSubPanel();
}
