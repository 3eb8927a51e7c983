/*
 * Boolean checks on one UnitFacilityVisit: an overall availability answer plus separate yard,
 * impediment, storage, power, line storage and vessel first-available-date queries, all taking the
 * same visit.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.inventory.business.units.UnitFacilityVisit;

public interface EUnitDeliveryAvailabilityCheck {

    boolean validateUnitAvailability(UnitFacilityVisit inUfv);

    boolean isUnitInYard(UnitFacilityVisit inUfv);

    boolean hasImpediments(UnitFacilityVisit inUfv);

    boolean hasStorageCharges(UnitFacilityVisit inUfv);

    boolean hasPowerCharges(UnitFacilityVisit inUfv);

    boolean isPastVesselFirstAvailableDate(UnitFacilityVisit inUfv);

    boolean hasLineStorageCharges(UnitFacilityVisit inUfv);
}
