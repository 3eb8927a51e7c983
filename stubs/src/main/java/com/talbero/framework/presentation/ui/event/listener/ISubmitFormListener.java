package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.IFormController;

/** Stand-in for the host framework: told when a form's submit succeeded. */
public interface ISubmitFormListener {
    void updateSuccessful(IFormController inSource, BizResponse inResponse);
}
