package com.talbero.services.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultFormController;

/** Stand-in for the host framework: the form that records a service event; behaves as the default form. */
public class RecordEventFormController extends ArgoDefaultFormController {
}
