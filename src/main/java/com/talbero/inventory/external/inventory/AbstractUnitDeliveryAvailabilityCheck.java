/*
 * Decides whether a unit facility visit can be delivered by asking a UnitDeliveryAvailabilityCheck
 * about yard presence, impediments, storage and power charges and the vessel first available date;
 * each check method forwards to that helper, and line storage charges are reported on their own,
 * outside the combined verdict.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.units.UnitDeliveryAvailabilityCheck;
import com.talbero.inventory.business.units.UnitFacilityVisit;

public class AbstractUnitDeliveryAvailabilityCheck extends AbstractExtensionCallback implements EUnitDeliveryAvailabilityCheck {
    @Override
    public boolean validateUnitAvailability(UnitFacilityVisit inUfv) {
        // All five checks run before the result is combined, each building its own helper, so the
        // unit is available only when every condition holds.
        boolean unitInYard = isUnitInYard(inUfv);
        boolean hasNoImpediments = !hasImpediments(inUfv);
        boolean hasNoStorageCharges = !hasStorageCharges(inUfv);
        boolean hasNoPowerCharges = !hasPowerCharges(inUfv);
        boolean pastVesselFirstAvailableDate = isPastVesselFirstAvailableDate(inUfv);
        return unitInYard && hasNoImpediments && hasNoStorageCharges && hasNoPowerCharges && pastVesselFirstAvailableDate;
    }

    @Override
    public boolean isUnitInYard(UnitFacilityVisit inUfv) {
        return getValidator(inUfv).isUnitInYard();
    }

    @Override
    public boolean hasImpediments(UnitFacilityVisit inUfv) {
        return getValidator(inUfv).hasImpediments();
    }

    @Override
    public boolean hasStorageCharges(UnitFacilityVisit inUfv) {
        return getValidator(inUfv).hasStorageCharges();
    }

    @Override
    public boolean hasPowerCharges(UnitFacilityVisit inUfv) {
        return getValidator(inUfv).hasPowerCharges();
    }

    @Override
    public boolean isPastVesselFirstAvailableDate(UnitFacilityVisit inUfv) {
        return getValidator(inUfv).isPastVesselFirstAvailableDate();
    }

    @Override
    public boolean hasLineStorageCharges(UnitFacilityVisit inUfv) {
        return getValidator(inUfv).hasLineStorageCharges();
    }

    /**
     * A new helper is built on every call, so no state carries over between checks or visits.
     */
    private UnitDeliveryAvailabilityCheck getValidator(UnitFacilityVisit inUfv) {
        return new UnitDeliveryAvailabilityCheck(inUfv);
    }


}
