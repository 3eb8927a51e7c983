package com.talbero.framework.ulc.server.application.controller.form;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.ulc.server.application.view.form.IMetafieldFormView;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCRootPane;

/** Stand-in for the host framework: after a successful update the form's window closes. */
public class DefaultFormExecutionListener implements UpdateFormDataCommand.IUpdateListener {
    public void updateSuccessful(UpdateFormDataCommand inSource, BizResponse inResponse) {
        hideWindow(inSource.getFormWindow());
    }

    protected void hideWindow(ULCRootPane inWindow) {
        if (inWindow != null) {
            inWindow.setVisible(false);
        }
    }

    /** The form's execute and apply buttons can no longer be pressed. */
    protected void disableButtons(IMetafieldFormView inFormView) {
        for (UserAction action : new UserAction[]{FrameworkUserActions.EXECUTE, FrameworkUserActions.APPLY}) {
            ULCButton button = inFormView.getButton(action);
            if (button != null) {
                button.setEnabled(false);
            }
        }
    }
}
