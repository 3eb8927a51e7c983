package com.talbero.argo.presentation.ui;

/** Stand-in for the host framework: the flex field enhanced bulk update form controller (declared; its members are still to be written). */
public class FlexFieldEnhancedBulkUpdateFormController extends com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController {
}
