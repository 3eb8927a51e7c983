package com.talbero.argo.presentation.controller;

import org.apache.log4j.Logger;

/** Stand-in for the host framework: a form showing a message line (logged here, nothing is drawn). */
public abstract class AbstractMessageFieldFormController extends ArgoDefaultFormController {
    private static final Logger LOGGER = Logger.getLogger(AbstractMessageFieldFormController.class);

    protected void setErrorMessage(String inMessage) {
        LOGGER.warn(inMessage);
    }
}
