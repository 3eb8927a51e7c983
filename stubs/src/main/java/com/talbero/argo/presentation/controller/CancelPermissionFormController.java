package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: TODO. */
public class CancelPermissionFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
