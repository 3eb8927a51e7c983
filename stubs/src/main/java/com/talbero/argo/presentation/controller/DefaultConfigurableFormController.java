package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the default configurable form controller (declared; its members are still to be written). */
public class DefaultConfigurableFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
