package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;

/** Stand-in for the host framework: submits a desktop update form straight to a named API. */
public abstract class AbstractUpdateDirectSubmitFormDataCommand extends AbstractDirectSubmitFormDataCommand {
    protected AbstractUpdateDirectSubmitFormDataCommand(String inApiName, IMetafieldFormView inFormView, boolean inCloseWindow) {
        super(inApiName, inFormView, inCloseWindow);
    }
}
