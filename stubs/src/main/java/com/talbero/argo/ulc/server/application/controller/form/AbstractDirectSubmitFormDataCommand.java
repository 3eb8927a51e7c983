package com.talbero.argo.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.application.controller.form.CreateFormDataCommand;
import com.talbero.framework.ulc.server.application.controller.form.IUpdateFormDataCommand;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;

/** Stand-in for the host framework: submits a desktop form straight to a named API. */
public abstract class AbstractDirectSubmitFormDataCommand extends CreateFormDataCommand implements IUpdateFormDataCommand {
    private final String _apiName;

    protected AbstractDirectSubmitFormDataCommand(String inApiName, IMetafieldFormView inFormView, boolean inCloseWindow) {
        super(inFormView, null);
        _apiName = inApiName;
        setSubmitter(new com.talbero.framework.ulc.server.application.controller.form.ApiNameCreateSubmitter(inApiName));
    }
}
