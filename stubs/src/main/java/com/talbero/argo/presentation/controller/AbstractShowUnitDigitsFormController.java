package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the show unit digits form controller (declared; its members are still to be written). */
public abstract class AbstractShowUnitDigitsFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
