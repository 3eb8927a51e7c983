package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import org.apache.log4j.Logger;

public class XpsPositionHelper {

	/**
	 * Determine the position loc id to supply to XPS.  Does not consider verified position.  For carrier positions the loc id comes from the
	 * carrier visit (or the operational position, depending on gate settings).  Otherwise, the yard id is position loc id.
	 */
	public static String getPositionLocIdForXps(LocPosition inPos, UnitFacilityVisit inUfv) {
		// Get the position
		String locId;
		if (inPos.isCarrierPosition()) {
			CarrierVisit cv;
			// Before the unit is loaded the inbound carrier visit applies; from S60_LOADED on, the
			// outbound one does.
			if (inUfv.isTransitStatePriorTo(UfvTransitStateEnum.S60_LOADED)) {
				cv = inPos.resolveInboundCarrierVisit();
			} else {
				cv = inPos.resolveOutboundCarrierVisit();
			}
			// Both gate settings are read from the current thread's user context.
			if (InventoryConfig.GATE_OPERATIONAL_POSITION_IN_LOC_ID.isOn(ContextHelper.getThreadUserContext())) {
				//operational position is used in tp Location id.
				if (InventoryConfig.GATE_OPERATIONAL_POSITION_BY_TRUCK.isOn(ContextHelper.getThreadUserContext())) {
					// With positions by truck, only the carrier visit position is used and the
					// operational position is ignored.
					locId = (cv == null ? null : cv.getCarrierVisitPosition());
				} else {
					String cvPosId = (cv == null ? null : cv.getCarrierVisitPosition());
					String operationalPosId = inPos.getPosOperationalPosId();
					// The operational position overrides the carrier visit position only for a
					// truck carrier visit. Otherwise cvPosId is used, which may be null.
					if (LocTypeEnum.TRUCK.equals(cv != null ? cv.getCvCarrierMode() : null) && operationalPosId != null) {
						//use operational position if its given.
						locId = operationalPosId;
					} else {
						locId = cvPosId;
					}
				}
			} else {
				// Without the gate setting, the loc id is the carrier visit id itself.
				locId = (cv == null ? null : cv.getCvId());
			}
		} else {
			Yard yard = inPos.resolveYard();
			// Null when the position resolves to no yard.
			locId = yard == null ? null : yard.getId();
		}
		return locId;
	}

	/**
	 * Determine the position slot to supply to XPS.  Does not consider verified position.  For a railcar, send locId.slot.  For a truck, send
	 * the truck position as configured by the gate settings, falling back to the slot.  Otherwise, send slot as-is.
	 */
	public static String getPositionLocSlotForXps(LocPosition inPos, UnitFacilityVisit inUfv) {
		String locSlot;
		if (inPos.getPosLocType() == LocTypeEnum.RAILCAR) {
			// For example, loc id "RC1" and slot "A2" give "RC1.A2". A null part appears as the
			// text "null" through string concatenation.
			locSlot = inPos.getPosLocId() + "." + inPos.getPosSlot();
		} else if (LocTypeEnum.TRUCK.equals(inPos.getPosLocType())) {
			if (InventoryConfig.GATE_OPERATIONAL_POSITION_IN_LOC_ID.isOn(ContextHelper.getThreadUserContext())) {
				//if operational position is used as location id , the location slot has actual position.
				return inPos.getPosSlot();
			} else {
				CarrierVisit cv;
				if (inUfv.isTransitStatePriorTo(UfvTransitStateEnum.S60_LOADED)) {
					cv = inPos.resolveInboundCarrierVisit();
				} else {
					cv = inPos.resolveOutboundCarrierVisit();
				}
				String cvPosId = (cv == null ? null : cv.getCarrierVisitPosition());
				String operationalPosId = inPos.getPosOperationalPosId();
				if (InventoryConfig.GATE_OPERATIONAL_POSITION_BY_TRUCK.isOn(ContextHelper.getThreadUserContext())) {
					locSlot = cvPosId;
				} else {
					locSlot = operationalPosId == null ? cvPosId : operationalPosId;
				}
				// if there is no operational position, use the slot itself.
				if (locSlot == null || locSlot.equals(cv != null ? cv.getCvId() : null)) {
					locSlot = inPos.getPosSlot();
				}
			}
		} else {
			locSlot = inPos.getPosSlot();
		}
		return locSlot;
	}

	public static final Logger LOGGER = Logger.getLogger(XpsPositionHelper.class);
}
