/*
 * Three boolean checks sharing the same inputs, a UnitFacilityVisit, a LocPosition and
 * VisitDetails, one each for loading to unplanned slots, onto mismatched plans and to occupied
 * slots.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.inventory.business.units.UnitFacilityVisit;

public interface ECustomUnplannedLoadValidator {

    boolean performValidationToLoadToUnplannedSlots(UnitFacilityVisit inUfv, LocPosition inLocPosition, VisitDetails inVvd);

    boolean performValidationToLoadOnMismatchPlans(UnitFacilityVisit inUfv, LocPosition inLocPosition, VisitDetails inVvd);

    boolean performValidationToLoadToOccupiedSlots(UnitFacilityVisit inUfv, LocPosition inLocPosition, VisitDetails inVvd);
}
