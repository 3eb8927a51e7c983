package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.units.UnitFacilityVisit;

/**
 * Decides whether loads to unplanned positions, to slots of a mismatching plan or to occupied slots are allowed.
 * By default none of them is allowed.
 */
public class AbstractCustomUnplannedLoadValidator extends AbstractExtensionCallback implements ECustomUnplannedLoadValidator {
    /**
     * Allow the load would have been to a Loading Slot, but none was supplied.
     *
     * @param inUfv
     * @param inLocPosition
     * @param inVvd
     * @return
     */
    @Override
    public boolean performValidationToLoadToUnplannedSlots(UnitFacilityVisit inUfv, LocPosition inLocPosition, VisitDetails inVvd) {
        // All three checks default to false, so every unplanned, mismatched-plan or occupied-slot
        // load is refused until a subclass overrides the matching method.
        boolean result = false;
        return result;
    }

    /**
     * Allow the load would have been to a Loading Slot, but that slot is not from the plan of the carrying Stowage.
     *
     * @param inUfv
     * @param inLocPosition
     * @param inVvd
     * @return
     */
    @Override
    public boolean performValidationToLoadOnMismatchPlans(UnitFacilityVisit inUfv, LocPosition inLocPosition, VisitDetails inVvd) {
        // By default a load to a slot from a different plan is refused.
        boolean result = false;
        return result;
    }

    /**
     * Allow the load would have been to a Loading Slot, but that slot is occupied by another container
     *
     * @param inUfv
     * @param inLocPosition
     * @param inVvd
     * @return
     */
    @Override
    public boolean performValidationToLoadToOccupiedSlots(UnitFacilityVisit inUfv, LocPosition inLocPosition, VisitDetails inVvd) {
        // By default a load onto a slot already holding another container is refused.
        boolean result = false;
        return result;
    }
}
