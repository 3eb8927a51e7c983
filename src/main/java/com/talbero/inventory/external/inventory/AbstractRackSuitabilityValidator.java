package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.CheUnitHandlingTypeEnum;
import com.talbero.argo.business.atoms.CheKindEnum;
import com.talbero.argo.business.atoms.CheLiftOperationalStatusEnum;
import com.talbero.argo.business.atoms.EquipNominalLengthEnum;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.api.InventoryControlUtils;
import com.talbero.inventory.business.atoms.LiftModeEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;

import java.util.Map;

import org.apache.log4j.Level;

/**
 * Validates whether a unit is suitable for a rack.
 */
@SuppressWarnings("unused")
public class AbstractRackSuitabilityValidator extends AbstractExtensionCallback implements ERackSuitabilityValidator {


    /**
     * This method checks if this move can be allowed subject to rack suitability or not.
     * <p/>
     * A unit is not rack suitable if it is a tank, if the AGV lift mode is given and not FULL, or if the
     * unit(s) weigh beyond the AGV lift capacity.
     *
     * @param inUnitFacilityVisit The UFV object being moved.
     * @param inRackValidationProperties The properties that may be of use in implementations.
     * @return A boolean indicating whether the Rack placement is suitable for the container
     *          true: suitable
     *          false: unsuitable (or unknown)
     */
    @Override
    public boolean validateRackSuitability(UnitFacilityVisit inUnitFacilityVisit, Map<String, Object> inRackValidationProperties) {
        // A visit without a unit is treated like a null visit and reported as unsuitable rather
        // than raising an error.
        if (inUnitFacilityVisit == null || inUnitFacilityVisit.getUfvUnit() == null) {
            log(Level.DEBUG, "The given UFV object is NULL, so unable to validate if rack suitable.");
            return false;
        }

        // Tanks are rejected before the properties are read, whatever the lift mode or weight.
        boolean unitIsTank = isTank(inUnitFacilityVisit);
        if (unitIsTank) {
            log(Level.DEBUG, inUnitFacilityVisit + " is a tank, so not rack suitable.");
            return false;
        }

        CheLiftOperationalStatusEnum agvLiftMode = null;
        UnitFacilityVisit twinUfv = null;
        // The properties map is optional. Without it the lift mode check is skipped and no twin
        // visit is passed to the weight check.
        if (inRackValidationProperties != null) {
            // Keys are read by exact name, and a value of another type makes the cast throw.
            agvLiftMode = (CheLiftOperationalStatusEnum) inRackValidationProperties.get("agvLiftMode");
            twinUfv = (UnitFacilityVisit) inRackValidationProperties.get("twinUFV");
        }

        //If the AGV lift mode is given, it should be FULL
        LiftModeEnum liftMode = LiftModeEnum.SINGLE;
        // An absent lift mode passes; only a mode that is given and is not FULL fails.
        if (agvLiftMode != null && !CheLiftOperationalStatusEnum.FULL.equals(agvLiftMode)) {
            log(Level.DEBUG, "AGV lift mode not FULL, so not rack suitable.");
            return false;
        }

        // A unit with no primary equipment is taken as NOM20 nominal length.
        EquipNominalLengthEnum nominalLengthEnum = inUnitFacilityVisit.getUfvUnit().getPrimaryEq() != null
                ? inUnitFacilityVisit.getUfvUnit().getPrimaryEq().getEqEquipType().getEqtypNominalLength()
                : EquipNominalLengthEnum.NOM20;

        // Get the limits
        InventoryControlUtils.getWeightLimitForCheKind(CheKindEnum.AGV, CheUnitHandlingTypeEnum.LIFT, liftMode, nominalLengthEnum);

        // Check the unit(s) weight against the lift capacity
        boolean isWeightWithinLimit =
                InventoryControlUtils.isWeightWithinLimitForHandling(CheKindEnum.AGV, CheUnitHandlingTypeEnum.LIFT, inUnitFacilityVisit, twinUfv);

        // The twin visit, when one was given, goes into the same AGV lift weight check as the
        // unit.
        if (!isWeightWithinLimit) {
            log(Level.DEBUG, "Unit(s) beyond lift capacity for CHE, so not rack suitable.");
            return false;
        }

        return true;
    }

    /**
     * Can be overridden; callers must ensure the visit has a non-null unit.
     */
    public boolean isTank(UnitFacilityVisit inUfv) {
        return inUfv.getUfvUnit().isPrimaryEqTank();
    }
}
