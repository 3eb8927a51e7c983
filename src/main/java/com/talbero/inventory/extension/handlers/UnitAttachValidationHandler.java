/*
 * Calls the extension named UnitAttachValidator with the unit combo, unit, equipment and flags
 * from a UnitAttachValidationExtensionContext, and records the result on a
 * UnitAttachValidationExtensionResponse. A BizViolation thrown by the extension becomes a failed
 * result carrying that violation instead of propagating.
 */
package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.external.inventory.EUnitAttachValidator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Executes the UnitAttachValidator extension to validate attaching equipment to a unit.
 *
 * 
 */
public class UnitAttachValidationHandler extends
                                         AbstractExtensionHandler<UnitAttachValidationExtensionContext, EUnitAttachValidator, UnitAttachValidationExtensionResponse>
		implements IUnitAttachValidationHandler {

	public static final String UNIT_ATTACH_VALIDATION_GROOVY = "UnitAttachValidator";

	@Override
	protected void safeInvoke(UnitAttachValidationExtensionContext inContext, EUnitAttachValidator inInterceptor, UnitAttachValidationExtensionResponse inResponse) {
		try{
			Boolean validationResult = inInterceptor.validateCarriageAttach(inContext.getUnitCombo(), inContext.getUnit(), inContext.getEquipment(), inContext.getIsMultipleAllowed(), inContext.getIsSwipeAllowed());
			// The result is stored as returned, so a null from the extension leaves the pass flag
			// null.
			inResponse.setValidationPassResult(validationResult);
		}catch (BizViolation inBizViolation){
			inResponse.setValidationPassResult(Boolean.FALSE);
			inResponse.setCauseOfValidationFailure(inBizViolation);
		}
	}

	@Nullable
	@Override
	protected IExtension getCodeExtension(UnitAttachValidationExtensionContext inContext, UnitAttachValidationExtensionResponse inResponse) {
		// The name is fixed, so the context's class name plays no part; this method may return
		// null.
		return findExtensionByName(inContext, UNIT_ATTACH_VALIDATION_GROOVY, inResponse);
	}

	@NotNull
	@Override
	protected UnitAttachValidationExtensionResponse createExtensionResponse() {
		return new UnitAttachValidationExtensionResponse();
	}
}
