package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the grant permission form controller (declared; its members are still to be written). */
public class GrantPermissionFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
