/*
 * Cancels a preadvised unit at a facility from an SNX element. It finds the unit for the element,
 * uses the facility attribute or else the thread facility, and takes the live visit there. It
 * rejects the request when no live visit exists or that visit is past S20_INBOUND. Otherwise it
 * purges the whole unit when that visit is its only one, or deletes just that visit.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import org.jdom.Element;

public class SnxUnitCancelPreadviseImporter extends AbstractSnxInventoryEntityImporter {
    public void parseElement(Element inRootElement) throws BizViolation {
      Unit unit = findUnitFromUnitIdentityElement(inRootElement);
        // Falls back to the thread facility when no facility attribute is given
        Facility facility = (Facility) getOptionalAttributeValue(inRootElement, "facility", Facility.class, ContextHelper.getThreadFacility());
        UnitFacilityVisit ufv = unit.getUfvForFacilityLiveOnly(facility);

        if (ufv == null) {
            throw genericViolation("No Advised or Active UFV exists for " + unit.getUnitId() + " at Facility " + facility.getFcyName());
        }

        // A visit still at S20_INBOUND or earlier may be cancelled.
        if (ufv.isTransitStateBeyond(UfvTransitStateEnum.S20_INBOUND)) {
            throw genericViolation("Unit " + unit.getUnitId() + " has already entered Facility " + facility.getFcyName());
        }

        // Purge the whole unit if this is its only visit, otherwise drop just this visit
        if (unit.getUnitUfvSet().size() == 1) {
            UnitManager um = (UnitManager) Roastery.getBean("unitManager");
            um.purgeUnit(unit);
        } else {
            unit.deleteUfv(ufv);
        }


    }
}
