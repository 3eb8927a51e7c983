package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.IFormController;

/** Stand-in for the host framework: after a successful submit, closes the form's window. */
public class DefaultCreateAndUpdateListener implements ISubmitFormListener {
    public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
        if (inSource != null && inSource.getFormUiProcessor() != null) {
            inSource.getFormUiProcessor().hideWindow(inSource);
        }
    }
}
