/*
 * Declares checks that a unit facility visit may be loaded, kept at its planned position, or
 * swapped with a TbdUnit visit for vessel load. Each check reports failure by throwing
 * BizViolation. The interface also declares a lookup of TbdUnits planned to a vessel position.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.List;

public interface HcTbdUnitManager {

	String BEAN_ID = "HcTbdUnitManager";

	void validateTbdUnitForLoad(UnitFacilityVisit inUnitFacilityVisit, CarrierVisit inTopAppointedChe) throws BizViolation;

	void validatePlannedPosForUnitOnLoadList(UnitFacilityVisit inUnitFacilityVisit, CarrierVisit inLine) throws BizViolation;

	void validateUfvSwappableForVesselLoad(UnitFacilityVisit inUnit, UnitFacilityVisit inTbdUnit) throws BizViolation;

	List<TbdUnit> getTbdUnitsPlannedToVesselPosition(LocPosition inWiPlannedDestination);
}
