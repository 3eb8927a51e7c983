/*
 * Submits through the invRecordSlotCorrection command. On success it clears the unit digits, slot
 * and orientation fields and keeps the returned visit key on the controller. It then shows a
 * translated message built from the returned equipment id and slot, moves focus to the SRVO_NBR
 * field and sets the execute and inspect buttons. A failed request leaves the form as the base
 * handling left it.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.CarinaButton;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.presentation.command.DefaultShowUnitDigitSubmitFormCommand;

import java.io.Serializable;

/**
 * Records a slot correction for a unit and reports the updated position.
 *
 */

public class UpdatePositionFormController extends DefaultShowUnitDigitsFormController
{

	@Override
	public ISubmitFormCommand getCreateUpdateDataCommand()
	{
		return new DefaultShowUnitDigitSubmitFormCommand(this, "invRecordSlotCorrection")
		{
			@Override
			protected void handleResponse(BizResponse inOutBizResponse)
			{
				super.handleResponse(inOutBizResponse);
				if (!inOutBizResponse.hasRequestFailed())
				{
					MetafieldId metafield = InventoryBizMetafield.UNIT_DIGITS;
					UpdatePositionFormController.this.assignField(metafield, null);
					metafield = InventoryBizMetafield.UNIT_SLOT;
					UpdatePositionFormController.this.assignField(metafield, null);
					metafield = InventoryBizMetafield.UNIT_ORIENTATION;
					UpdatePositionFormController.this.assignField(metafield, null);
					metafield = InventoryBizMetafield.UNIT_DIGITS;
					UpdatePositionFormController.this.assignField(metafield, null);
					QueryResult qr = inOutBizResponse.getQueryResult();
					// Row 0 of the query result is read, so a successful response must carry at
					// least one row. The key read here becomes the controller's current visit key.
					UpdatePositionFormController.this._ufvKey = (Serializable) qr.getValue(0, InventoryField.UFV_GKEY);
					Object eqId = qr.getValue(0, InventoryBizMetafield.UNIT_DIGITS);
					Object slot = qr.getValue(0, InventoryBizMetafield.UNIT_SLOT);
					Object[] parms = {eqId, slot};
					// The message takes the equipment id as its first parameter and the slot as
					// its second.
					String successMsg = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.UNIT_SLOT_UPDATED, parms);
					setSuccessMsg(successMsg);
					focusOnField(InventoryBizMetafield.SRVO_NBR);
					CarinaButton executeButton = UpdatePositionFormController.this.getButton(FrameworkUserActions.EXECUTE);
					if (executeButton != null)
					{
						executeButton.setEnabled(true);
					}
					// Inspect is enabled only when the response returned a visit key; a null key
					// disables it.
					getFormController().getInspectButton().setEnabled(UpdatePositionFormController.this._ufvKey != null);
				}
			}
		};
	}


}
