package com.talbero.argo.ulc.server.application.view.form;

/** Stand-in for the host framework: the argo inspector view (declared; its members are still to be written). */
public class ArgoInspectorView {
}
