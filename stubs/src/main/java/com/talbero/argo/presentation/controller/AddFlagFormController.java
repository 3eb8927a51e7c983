package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the add flag form controller (declared; its members are still to be written). */
public class AddFlagFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
