package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the argo default bulk update form controller (declared; its members are still to be written). */
public class ArgoDefaultBulkUpdateFormController extends com.talbero.framework.presentation.ui.BulkUpdateFormController {
}
