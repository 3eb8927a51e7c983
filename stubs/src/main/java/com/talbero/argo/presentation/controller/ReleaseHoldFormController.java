package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the release hold form controller (declared; its members are still to be written). */
public class ReleaseHoldFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
