package com.talbero.argo.presentation.controller;

import com.talbero.framework.presentation.IPresentationHelper;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.ui.FormController;

/** Stand-in for the host framework: the form controller of the terminal's forms (see FormController). */
public class ArgoDefaultFormController extends FormController {
    public ArgoDefaultFormController() {
    }

    public ArgoDefaultFormController(RequestContext inRequestContext, IPresentationHelper inPresentationHelper) {
        super(inRequestContext, inPresentationHelper);
    }
}
