package com.talbero.argo.presentation.ui;

/** Stand-in for the host framework: TODO. */
public class FlexFieldEnhancedBulkUpdateFormController extends com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController {
}
