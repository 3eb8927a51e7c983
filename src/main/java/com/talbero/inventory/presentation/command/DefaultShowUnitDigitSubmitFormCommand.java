/*
 * Handles the responses of a submit from a show-unit-digits form, bound to a
 * DefaultShowUnitDigitsFormController. The unit facility visit key from row 0 of a result enables
 * or disables the controller's inspect button. On success, the controller is told to refresh for
 * that key. On failure, a preselected unit is cleared, and the error text is shown with focus on
 * the failing field. updateModels separately publishes an UPDATE event for one visit key.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.presentation.command.AbstractShowUnitDigitSubmitFormCommand;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.IFormController;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.ulc.server.application.event.CarinaEntityUIEvent;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.presentation.controller.DefaultShowUnitDigitsFormController;

import java.io.Serializable;

/**
 * This command handles the procedure when the Submit button is pressed.  It integrates tightly with
 * its paired FormController.
 *
 */
@SuppressWarnings("serial")
public class DefaultShowUnitDigitSubmitFormCommand extends AbstractShowUnitDigitSubmitFormCommand {

	public DefaultShowUnitDigitSubmitFormCommand(IFormController inFormController) {
		super(inFormController);
	}

	public DefaultShowUnitDigitSubmitFormCommand(IFormController inFormController, String inPostingLogicApiName) {
		super(inFormController, inPostingLogicApiName);
	}

	/**
	 * Narrows the controller type; a controller of any other class fails with ClassCastException
	 * on first use.
	 */
	@Override
	public DefaultShowUnitDigitsFormController getFormController() {
		return (DefaultShowUnitDigitsFormController) super.getFormController();
	}

	/**
	 * Row 0 of the query result is read with no null check, so this path expects every response to
	 * carry a query result.
	 */
	protected void handleResponse(BizResponse inResponse) {
		QueryResult qr = inResponse.getQueryResult();
		Serializable ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
		// The inspect button is usable only when the response names a unit facility visit.
		getFormController().getInspectButton().setEnabled(ufvKey != null);

		if (!inResponse.hasRequestFailed()) {
			// This calls the controller's updateModels, not the one in this class.
			getFormController().updateModels(ufvKey);
		} else {
			// A failed submit with a preselected unit clears that unit and re-enables the unit id
			// widget so another id can be entered.
			if (getFormController().getSelectedPrimaryKey() != null) {
				getFormController().setPreSelectedUnit(null, null);
				getFormController().getUnitIdWidget().setEnabled(true);
			}
		}

		if (inResponse.hasRequestFailed()) {
			setErrorMsg(extractErrorMessage(inResponse));
			focusOnField(extractFailedField(inResponse));
		}
	}


	@Override
	protected void handleApplicationError(final BizResponse inResponse) {
		super.handleApplicationError(inResponse);
		if (inResponse.hasRequestFailed()) {
			setErrorMsg(extractErrorMessage(inResponse));
			focusOnField(extractFailedField(inResponse));
		} else {
			QueryResult qr = inResponse.getQueryResult();
			Serializable ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
			getFormController().getInspectButton().setEnabled(ufvKey != null);
		}
	}


	/**
	 * Publishes an UPDATE event for the single given unit facility visit. A null key publishes
	 * nothing.
	 */
	protected void updateModels(final Serializable inPrimaryKey) {
		if (inPrimaryKey != null) {
			CarinaEntityUIEvent entityEvent =
					new CarinaEntityUIEvent(this, FrameworkUserActions.UPDATE, "UnitFacilityVisit", new Serializable[]{inPrimaryKey});
			FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(entityEvent);
		}
	}
}
