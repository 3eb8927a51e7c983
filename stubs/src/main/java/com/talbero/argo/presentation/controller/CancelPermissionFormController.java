package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the cancel permission form controller (declared; its members are still to be written). */
public class CancelPermissionFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
