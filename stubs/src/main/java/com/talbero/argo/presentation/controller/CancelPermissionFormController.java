package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the form cancelling a permission (behaves as the default form). */
public class CancelPermissionFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
