package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: TODO. */
public class ArgoDefaultBulkUpdateFormController extends com.talbero.framework.presentation.ui.BulkUpdateFormController {
}
