package com.talbero.argo.presentation.controller;

/** Stand-in for the host framework: the message field form controller (declared; its members are still to be written). */
public abstract class AbstractMessageFieldFormController extends com.talbero.argo.presentation.controller.ArgoDefaultFormController {
}
