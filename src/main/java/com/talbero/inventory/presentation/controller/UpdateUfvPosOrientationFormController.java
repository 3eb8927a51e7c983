/*
 * Supplies the submit command for a bulk-update form. Each time doAfterSubmit runs, the
 * framework's normal after-submit handling goes first, then any messages in the response are shown
 * at info level, and then the form's window is hidden so the dialog closes.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

public class UpdateUfvPosOrientationFormController extends ArgoDefaultBulkUpdateFormController {

	public ISubmitFormCommand getCreateUpdateDataCommand() {
		// The anonymous subclass overrides only the after-submit step and leaves submitting itself
		// to SubmitFormCommand.
		return new SubmitFormCommand(this) {
			public void doAfterSubmit(BizResponse inOutBizResponse, String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
				super.doAfterSubmit(inOutBizResponse, inEntityName, inEntityGkey, inOutFieldChanges);
				FrameworkPresentationUtils.displayMessagesIfNeeded(inOutBizResponse, MessageLevel.INFO, null, null);
                // Close the dialog window.
                UpdateUfvPosOrientationFormController.this.getFormUiProcessor().hideWindow(getFormController());
			}
		};
	}

}
