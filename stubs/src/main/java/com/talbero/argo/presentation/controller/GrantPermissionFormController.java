package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the form granting a permission (behaves as the default form). */
public class GrantPermissionFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
