/*
 * Cancels the selected chargeable unit events after the user confirms through the delete prompt.
 * execute only shows the yes/no dialog and returns null. On YES, the callback sends one
 * CrudOperation on "ChargeableUnitEvent" with the selected keys to "invCancelEvent". The command
 * closes only when no severe messages were displayed. No refresh event is published.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.presentation.controller.ICloseListenerEnableController;
import com.talbero.framework.FrameworkPropertyKeys;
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
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.Map;

public class CancelUnitEventCommand
		extends AbstractNoUiCommand
		implements ICloseListenerEnableController {

	@Override
	public Object execute(Map<String, Object> inAttributes) {
		// The generic delete prompt and delete label are reused, while the decline message is the
		// nothing-canceled text.
		OptionDialog.showQuestion(
				FrameworkUiPropertyKeys.PROMPT__DELETE_ITEMS,
				FrameworkPropertyKeys.LABEL_ACTION_DELETE,
				ButtonTypes.YES_NO,
				new AbstractCarinaOptionCommand() {

					@SuppressWarnings ("synthetic-access")
					@Override
					protected void safeExecute(ButtonType inOption) {
						// Declining sends no request and leaves a status bar message.
						if (!ButtonType.YES.equals(inOption)) {
							PropertyKey message = InventoryPropertyKeys.LABEL__NOTHING_CANCELED;
							FrameworkPresentationUtils.setStatusBarMessage(message);
							return;
						}

						final BizRequest request = new BizRequest(FrameworkPresentationUtils.getUserContext());

						// The operation carries no field changes; the selected keys identify which
						// events the request works on.
						CrudOperation crud = new CrudOperation(
								null,
								2,
								"ChargeableUnitEvent",
								null,
								CancelUnitEventCommand.this.getSourceAsArray());
						request.addCrudOperation(crud);

						final BizResponse bizResponse = CrudDelegate.executeBizRequest(request, "invCancelEvent");

						// A true return means severe messages were already shown, and the window
						// is left open for another try.
						if (!FrameworkPresentationUtils.displayMessagesIfNeeded(bizResponse, MessageLevel.SEVERE,
								FrameworkUiPropertyKeys.FAILURE__UPDATE_VERBOSE,
								FrameworkUiPropertyKeys.ERROR__APPLICATION_ERROR)) {
							CancelUnitEventCommand.this.close(CancelUnitEventCommand.this.getAttributes());
						}
					}
				}
		);
		return null;
	}


	public final static String BEAN_ID = "cancelUnitEventCommand";
}
