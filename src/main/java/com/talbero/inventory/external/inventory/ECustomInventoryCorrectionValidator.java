/*
 * Two boolean checks, each judging a UnitFacilityVisit against a LocPosition: one for moving
 * inventory to a railcar, one for the yard.
 */
package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.inventory.business.units.UnitFacilityVisit;

public interface ECustomInventoryCorrectionValidator {

    boolean isValidInventoryToRailcar(UnitFacilityVisit inUfv, LocPosition inLocPosition);

    boolean isValidInventoryToYard(UnitFacilityVisit inUfv, LocPosition inLocPosition);
}
