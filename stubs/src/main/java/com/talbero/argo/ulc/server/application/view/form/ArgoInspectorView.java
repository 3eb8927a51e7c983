package com.talbero.argo.ulc.server.application.view.form;

/** Stand-in for the host framework: TODO. */
public class ArgoInspectorView {
}
