package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: TODO. */
public class ArgoDefaultFormController extends com.talbero.framework.presentation.ui.FormController {
}
