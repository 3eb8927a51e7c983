package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the argo default form controller (declared; its members are still to be written). */
public class ArgoDefaultFormController extends com.talbero.framework.presentation.ui.FormController {
}
