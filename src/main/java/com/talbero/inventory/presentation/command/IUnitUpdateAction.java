/*
 * Supplies a default update path for unit visit forms. The form's field changes for the given
 * visit keys go into one CRUD operation on the form's entity. That operation is sent through the
 * API named by the form's submitApiName attribute, and the response is returned.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.FrameworkLabelPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;

public interface IUnitUpdateAction {

	default BizResponse doUpdate(final IFormController inFormController,
								final Serializable[] inUfvKeys,
								final FieldChanges inOutFieldChanges) {
		final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());
		
		CrudOperation crudOperation = new CrudOperation(null, 2, inFormController.getEntityName(),
				inOutFieldChanges, inUfvKeys);
		request.addCrudOperation(crudOperation);
		final String submitApi = (String) inFormController.getAttribute("submitApiName");
		final BizResponse response = CrudDelegate.executeBizRequest(request, submitApi);
		
		// Only a data quality failure opens a warning dialog here; every other message stays in
		// the returned response for the caller to handle.
		if (response.containsMessage(ArgoPropertyKeys.DATAQUALITY_UPDATE_FAILED)) {
			FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.WARNING, null, FrameworkLabelPropertyKeys.LABEL_FRAME_WARNING);
		}
		return response;
	}
}
