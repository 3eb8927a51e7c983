package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the flag history form controller (declared; its members are still to be written). */
public class FlagHistoryFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
