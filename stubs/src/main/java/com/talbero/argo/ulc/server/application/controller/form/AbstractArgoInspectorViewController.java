package com.talbero.argo.ulc.server.application.controller.form;

/** Stand-in for the host framework: the argo inspector view controller (declared; its members are still to be written). */
public abstract class AbstractArgoInspectorViewController {
}
