package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractMessageFieldFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
