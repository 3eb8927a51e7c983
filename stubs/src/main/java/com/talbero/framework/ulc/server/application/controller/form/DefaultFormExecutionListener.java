package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;

/** Stand-in for the host framework: after a successful update the form's window closes. */
public class DefaultFormExecutionListener implements UpdateFormDataCommand.IUpdateListener {
    public void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse) {
        if (inSource.getFormWindow() != null) {
            inSource.getFormWindow().setVisible(false);
        }
    }
}
