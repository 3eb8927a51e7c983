package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.ulcjava.base.application.ULCRootPane;

/** Stand-in for the host framework: an update form whose changes go to a named business API. */
public class ShowBusinessUpdateFormCommand extends ShowUpdateFormCommand {
    private final String _postingApiName;

    public ShowBusinessUpdateFormCommand(String inFormId, String inPostingApiName) {
        this(inFormId, inPostingApiName, true);
    }

    public ShowBusinessUpdateFormCommand(String inFormId, String inPostingApiName, boolean inModal) {
        super(inFormId, inModal);
        _postingApiName = inPostingApiName;
    }

    protected IUpdateFormDataCommand createCommand(ULCRootPane inFormWindow, IMetafieldFormView inMetafieldFormView) {
        UpdateFormDataCommand command = createUpdateFormDataCommand(inMetafieldFormView, inFormWindow);
        command.setSubmitter(new ApiNameUpdateSubmitter(_postingApiName));
        return command;
    }

    /** The update command; whichever a subclass makes, its changes go to the posting API. */
    protected UpdateFormDataCommand createUpdateFormDataCommand(IMetafieldFormView inMetafieldFormView, ULCRootPane inFormWindow) {
        return new UpdateFormDataCommand(inMetafieldFormView, inFormWindow);
    }
}
