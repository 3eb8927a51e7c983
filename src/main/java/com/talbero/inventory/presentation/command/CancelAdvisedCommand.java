/*
 * Cancels the preadvised unit facility visits that are selected. The work runs only after the user
 * answers a yes/no question. execute returns null at once, and the rest happens in the dialog
 * callback. On YES, one CrudOperation on "UnitFacilityVisit" with the selected keys goes to
 * "invCancelAdvisedUnit". If no severe messages are displayed, the window is closed and an UPDATE
 * event is published so views showing those visits refresh.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.presentation.controller.ICloseListenerEnableController;
import com.talbero.framework.FrameworkUiPropertyKeys;
import com.talbero.framework.portal.BizRequest;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.CrudDelegate;
import com.talbero.framework.portal.CrudOperation;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.AbstractNoUiCommand;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaOptionCommand;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.ButtonTypes;
import com.talbero.framework.presentation.ui.message.OptionDialog;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;

import java.io.Serializable;
import java.util.Map;

public class CancelAdvisedCommand
		extends AbstractNoUiCommand
		implements ICloseListenerEnableController {

	@Override
	public Object execute(Map<String, Object> inAttributes) {

		// showQuestion takes a callback, so the cancel request is sent only when the user answers.
		OptionDialog.showQuestion(InventoryPropertyKeys.PROMPT__CANCEL_PREADVISE_ITEMS,
				InventoryPropertyKeys.LABEL_ACTION_CANCEL_PREADVISE,
				ButtonTypes.YES_NO,
				new AbstractCarinaOptionCommand() {

					@SuppressWarnings("synthetic-access")
					@Override
					protected void safeExecute(ButtonType inOption) {
						// Any answer other than YES sends no request and only sets a
						// nothing-cancelled status bar message.
						if (!ButtonType.YES.equals(inOption)) {
							PropertyKey message = InventoryPropertyKeys.LABEL__NOTHING_CANCELED;
							FrameworkPresentationUtils.setStatusBarMessage(message);
							return;
						}

						final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

						// No field changes are sent; the operation is defined by the entity name
						// and the selected primary keys.
						CrudOperation crud = new CrudOperation(
								null, 2,
								"UnitFacilityVisit",
								null,
								CancelAdvisedCommand.this.getSourceAsArray());
						request.addCrudOperation(crud);

						final BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invCancelAdvisedUnit");

						// When severe messages are shown under the update-failure texts, the
						// window stays open and no refresh event is sent.
						if (!FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE,
								FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
								FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
							// getSourceAsArray is read again here, after the window is closed, to
							// name the visits in the update event.
							CancelAdvisedCommand.this.close(CancelAdvisedCommand.this.getAttributes());
							CancelAdvisedCommand.this.updateModels(CancelAdvisedCommand.this.getSourceAsArray());
						}
					}
				});
		return null;
	}


	/**
	 * Publishes one UPDATE event for all given visit keys. A null or empty array publishes
	 * nothing.
	 */
	protected void updateModels(Serializable[] inPrimaryKeys) {
		if (inPrimaryKeys != null && inPrimaryKeys.length > 0) {
			CarinaEntityUIEvent entityEvent =
					new CarinaEntityUIEvent(this, FrameworkUserActions.UPDATE, "UnitFacilityVisit", inPrimaryKeys);
			FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(entityEvent);
		}
	}


	public final static String BEAN_ID = "cancelAdvisedCommand";
}
