package com.talbero.argo.presentation.ui;

/** Stand-in for the host framework: a bulk update form that also offers the flex fields (behaves as ArgoDefaultBulkUpdateFormController). */
public class FlexFieldEnhancedBulkUpdateFormController extends com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController {
}
