package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

import org.apache.commons.lang.StringUtils;

/**
 * This is a helper class for inventory status updates from EDI messages.
 */

public class EdiUnitHelper {

    private EdiUnitHelper() {
    }

    /**
     * Check if we can update the IB CV and position of the ufv
     *
     * @param inUfv
     * @param inNewIbCv
     * @return
     */
    public static boolean canUpdateIbCvAndPosition(UnitFacilityVisit inUfv, CarrierVisit inNewIbCv) {
        // Only UFVs not yet in the yard may change inbound CV. A null new CV never allows an
        // update.
        if (inNewIbCv != null && inUfv.isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
            CarrierVisit actualIbCv = inUfv.getUfvActualIbCv();
            CarrierVisit declaredIbCv = inUfv.getUfvUnit().getUnitDeclaredIbCv();
            // The actual inbound CV wins over the declared one when both exist.
            if (actualIbCv != null) {
                return canUpdateIbCvAndPosition(inNewIbCv, actualIbCv);
            } else {
                return canUpdateIbCvAndPosition(inNewIbCv, declaredIbCv);
            }
        }
        return false;
    }

    /**
     * Check if we can update current IbCv with new IbCv.
     *
     * @param inNewIbCv
     * @return
     */
    public static boolean canUpdateIbCvAndPosition(CarrierVisit inNewIbCv, CarrierVisit inCurrentIbCv) {
        return canUpdateCVAndPosition(inNewIbCv, inCurrentIbCv);
    }

    /**
     * Check if we can update new CV to current CV.
     *
     * @param inNewCv
     * @return
     */
    private static boolean canUpdateCVAndPosition(CarrierVisit inNewCv, CarrierVisit inCurrentCv) {
        // New CV is neither generic nor a TBA train and differs from the current CV
        if ((!inNewCv.isGenericCv() && !inCurrentCv.equals(inNewCv) && !isTbaTrain(inNewCv))) {
            // A specific, different CV always replaces the current one, whatever the current CV
            // is.
            return true;
        }
        // Current CV and new CV are both generic
        return (inNewCv.isGenericCv() && inCurrentCv.isGenericCv()) ||
                // New CV is a TBA train, current CV is generic
                (isTbaTrain(inNewCv) && inCurrentCv.isGenericCv()) ||
                // New CV is a TBA train, current CV is a vessel
                (isTbaTrain(inNewCv) && LocTypeEnum.VESSEL.equals(inCurrentCv.getCvCarrierMode())) ||
                // New CV and current CV are TBA trains, but not the same CV
                (isTbaTrain(inNewCv) && isTbaTrain(inCurrentCv) && !inNewCv.equals(inCurrentCv));
    }

    /**
     * Check if we can update the ObCv .
     *
     * @param inNewObCv
     * @return
     */
    public static boolean canUpdateObCv(CarrierVisit inNewObCv, CarrierVisit inCurrentObCv) {
        // With no current outbound CV, any value is accepted, including null.
        if (inCurrentObCv == null) {
            return true;
        }
        // Clearing an existing outbound CV with null is never allowed.
        return inNewObCv != null && canUpdateCVAndPosition(inNewObCv, inCurrentObCv);
    }

    /**
     * find the TBA train
     *
     * @param inCv
     * @return true if inCv is TBA Train
     * false if inCv is not TBA Train
     */
    public static boolean isTbaTrain(CarrierVisit inCv) {
        if (inCv != null) {
            String cvId = inCv.getCvId();
            // Both ends are checked on the raw ID. "TBA_CHI_TRAIN" matches. "TBA_TRAIN" also
            // matches, because its prefix and suffix overlap.
            return TRAIN_ID_PREFIX.equals(StringUtils.left(cvId, 4)) && TRAIN_ID_SUFIX.equals(StringUtils.right(cvId, 6));
        }
        return false;
    }

    /**
     * Check for general posting rules.
     *
     * @param inPostingContext
     * @param inUfv
     * @return
     */
    public static boolean isOkToPostPerGeneralRule(EdiPostingContext inPostingContext, UnitFacilityVisit inUfv) {
        // Missing context or UFV does not block posting.
        if (inPostingContext != null && inUfv != null) {

            Unit unit = inUfv.getUfvUnit();
            // The context is filled from the UFV and unit first, because the general rule check
            // reads these values.
            inPostingContext.setPostingToNewlyCreatedUfv(inUfv.isNewlyCreated());
            inPostingContext.setUfvTransitState(inUfv.getUfvTransitState());
            inPostingContext.setUnitCategory(unit.getUnitCategory());
            inPostingContext.setUnitFreightKind(unit.getUnitFreightKind());

            return inPostingContext.isOkToPostPerGeneralRule(unit, false);
        }
        return true;
    }

    public static final String TRAIN_ID_PREFIX = "TBA_";
    public static final String TRAIN_ID_SUFIX = "_TRAIN";
}
