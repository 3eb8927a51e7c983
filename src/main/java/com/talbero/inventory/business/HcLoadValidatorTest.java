/*
 * Test stub over HcLoadValidatorPea. The no-argument constructor passes a null visit and position.
 * determineSlotOccupant delegates unchanged, while determineLoadingSlotState rethrows any
 * exception as a BizFailure whose message appends the cause's localized message.
 */
package com.talbero.inventory.business;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.business.atoms.LoadingSlotStateEnum;
import com.talbero.inventory.business.units.HcLoadValidator;
import com.talbero.inventory.business.units.HcLoadValidatorPea;
import com.talbero.inventory.business.units.UnitFacilityVisit;

/**
 * Test stub  to check HcLoadValidator
 *
 */
class HcLoadValidatorTest extends HcLoadValidatorPea implements HcLoadValidator {

	HcLoadValidatorTest() {
		this(null , null);
	}

	HcLoadValidatorTest(final UnitFacilityVisit inUfv, final LocPosition inPos) {
		super(inUfv, inPos);
	}

	@Override
	public void determineSlotOccupant() {
		super.determineSlotOccupant();
	}

	@Override
	public LoadingSlotStateEnum determineLoadingSlotState() {
		try {
			return super.determineLoadingSlotState();
		} catch (final Exception inBizViolation) {
			// The cause's message is appended directly after the fixed text, with no separator.
			throw BizFailure.create("Failed to obtain loading slot" + inBizViolation.getLocalizedMessage());
		}

	}

}
