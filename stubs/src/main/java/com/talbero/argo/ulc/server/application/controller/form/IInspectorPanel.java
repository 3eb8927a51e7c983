package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: a tab of an inspector, with its name. */
public interface IInspectorPanel {
    String getInspectorName();
}
