/*
 * Submits a correction for a discharged unit visit that was recorded as the wrong unit. The form's
 * field changes supply the actual unit id and, when present, a carry position and a door
 * direction. These go with the visit key to the inventory facade, which reports into the
 * response's own message collector. Warning-level messages are shown only when that collector
 * holds no error.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.PortalApplicationContext;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.portal.IInventoryBizFacade;
import com.talbero.inventory.web.InventoryGuiMetafield;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

public class FixUnitMisidentificationSubmitCommand extends SubmitFormCommand {

	@NotNull
	@Override
	public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
		// The actual unit id change is read without a null check, so the form must always submit
		// that field; the carry position and door direction are optional and become null when
		// absent.
		FieldChange fc = inOutFieldChanges.getFieldChange(InventoryGuiMetafield.ACTUAL_UNIT_ID);
        FieldChange ddFc = inOutFieldChanges.getFieldChange(InventoryGuiMetafield.UFV_DOOR_DIRECTION_ON_AHT);
        FieldChange carryPositionFc = inOutFieldChanges.getFieldChange(InventoryGuiMetafield.CARRY_POSITION_ON_AHT);
		String actualUnitId = (String) fc.getNewValue();
        String carryPositionIndicator = carryPositionFc != null ? (String) carryPositionFc.getNewValue() : null;
        String doorDirectionIndicator = ddFc != null ? (String) ddFc.getNewValue() : null;
		// The entity key is cast to Long, so any other key type fails here with a
		// ClassCastException.
		Long ufvGkey = (Long) inEntityGkey;
		BizResponse response = new BizResponse();
		UserContext uc = PresentationContextUtils.getRequestContext().getUserContext();
		// Handing the response's own collector to the facade is what lets hasError below see the
		// facade's errors.
		MessageCollector mc = response.getMessageCollector();
		IInventoryBizFacade invBizFacade = (IInventoryBizFacade) PortalApplicationContext.getBean("inventoryBizFacade");
		invBizFacade.fixMisidentificationOfDischargeUnit(uc, mc, ufvGkey, actualUnitId, carryPositionIndicator, doorDirectionIndicator);
		if (!response.hasError()) {
			FrameworkPresentationUtils.displayMessagesIfNeeded(response, MessageLevel.WARNING, InventoryPropertyKeys.FIX_DISCH_MISIDENTIFICATION, InventoryPropertyKeys.FIX_DISCH_MISIDENTIFICATION);
		}
		return response;
	}
}
