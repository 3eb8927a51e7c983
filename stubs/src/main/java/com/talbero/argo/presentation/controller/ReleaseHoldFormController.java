package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the form releasing a hold (behaves as the default form). */
public class ReleaseHoldFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
