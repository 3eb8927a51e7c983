package com.talbero.inventory.extension.handlers;

import com.talbero.extension.handler.business.AbstractExtensionHandler;
import com.talbero.extension.invocation.dynamiccode.IExtension;
import com.talbero.inventory.external.inventory.EUnitCarriagePositionCalculator;

import org.jetbrains.annotations.NotNull;

/**
 * There are two default hooks invoked, one for regular carriages and one for auto trucks.
 * The handler sets the calculated unit position from the value the hook returns.
 *
 */
public class UnitCarriagePositionCalculationHandler extends AbstractExtensionHandler<UnitCarriagePositionCalculationExtensionContext, EUnitCarriagePositionCalculator, UnitCarriagePositionCalculationExtensionResponse> implements IUnitCarriagePositionCalculationHandler{

	/**
	 * Lookup is by name, so these strings must match the names the scripts are registered under.
	 */
	public static final String UNIT_CARRIAGE_POSITION_CALCULATION_UTR_GROOVY = "UnitCarriagePositionCalculator";
	public static final String UNIT_CARRIAGE_POSITION_CALCULATION_AUTO_TRUCK_GROOVY = "UnitCarriagePositionCalculatorForAutoTruck";


	@Override
	protected void safeInvoke(UnitCarriagePositionCalculationExtensionContext inContext,
							  EUnitCarriagePositionCalculator inInterceptor, UnitCarriagePositionCalculationExtensionResponse inResponse) {
		// The hook gets the read-only candidate copy. Its return value, including null, is stored
		// unchanged, and no response status is set here.
		inResponse.setUnitCarrierPositionIndex(
				inInterceptor.getNextPositionSlotOnCarriage(
						inContext.getCarriageEquipment(),
						inContext.getDispatchWorkInstruction(),
						inContext.getCandidateWorkInstructionList()));
	}

	@Override
	@NotNull
	protected UnitCarriagePositionCalculationExtensionResponse createExtensionResponse() {
		return new UnitCarriagePositionCalculationExtensionResponse();
	}

	@Override
	protected IExtension getCodeExtension(UnitCarriagePositionCalculationExtensionContext inContext, UnitCarriagePositionCalculationExtensionResponse inResponse) {
		// Determine whether we are dealing with an auto truck or not. We must hook the right exit.
		if (inContext.isAutoTruck()) {
			// Any context not flagged as an auto truck, including one built with a null CHE, falls
			// to the regular script below.
			return findExtensionByName(inContext, UNIT_CARRIAGE_POSITION_CALCULATION_AUTO_TRUCK_GROOVY, inResponse);
		}
		else {
			return findExtensionByName(inContext, UNIT_CARRIAGE_POSITION_CALCULATION_UTR_GROOVY, inResponse);
		}
	}
}
