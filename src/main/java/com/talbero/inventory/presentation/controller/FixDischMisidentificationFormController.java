/*
 * Swaps the form's submit listener for one that, after the standard successful-update handling,
 * shows any warning-level messages carried by the update's response in a message dialog over the
 * form's parent window.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.ui.event.listener.DefaultCreateAndUpdateListener;
import com.talbero.framework.presentation.ui.event.listener.ISubmitFormListener;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.List;

public class FixDischMisidentificationFormController extends FormController {

    @Override
    public ISubmitFormListener createSubmitFormListener() {
        // A new listener is created on each call; it has no fields, so separate instances behave
        // alike.
        return new FixDischargeMisIdentificationFormListener();
    }

    /**
     * Submit listener that shows the warnings returned by a successful update
     */
    private class FixDischargeMisIdentificationFormListener extends DefaultCreateAndUpdateListener {

        @Override
        public void updateSuccessful(IFormController inSource, BizResponse inResponse) {
            // The default handling runs first, so the warnings dialog appears only after it has
            // finished.
            super.updateSuccessful(inSource, inResponse);

            final List<UserMessage> warnings = inResponse.getMessages(MessageLevel.WARNING);
            // An update with no warnings shows no dialog; the same property key is passed twice to
            // the dialog.
            if (!warnings.isEmpty()){
                MessageDialog.showMessageDialog(inSource.getParentWindow(), warnings.toArray(new UserMessage[warnings.size()])
                        , InventoryPropertyKeys.FIX_DISCH_MISIDENTIFICATION, InventoryPropertyKeys.FIX_DISCH_MISIDENTIFICATION);
            }
        }
    }
}
