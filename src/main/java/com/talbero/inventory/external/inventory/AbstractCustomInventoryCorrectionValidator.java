package com.talbero.inventory.external.inventory;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.external.framework.AbstractExtensionCallback;
import com.talbero.inventory.business.units.UnitFacilityVisit;

/**
 * The extension allows for validation of corrections to planned and actual ib/ob locations.
 */
public class AbstractCustomInventoryCorrectionValidator extends AbstractExtensionCallback implements ECustomInventoryCorrectionValidator {
    /**
     * If the unit has a planned position and is now being corrected to a train or railcar position,
     * or its actual inbound or outbound carrier is a train, then the correction can be allowed.
     * Otherwise returns false.
     *
     * @param inUfv
     * @param inLocPosition
     * @return boolean true, to allow def correction, else false
     */
    @Override
    public boolean isValidInventoryToRailcar(UnitFacilityVisit inUfv, LocPosition inLocPosition) {
        // Each check below can only set the result to true, so either one alone allows the
        // correction and neither can refuse it.
        boolean result = false;
        LocPosition plannedPos = inUfv.getFinalPlannedPosition();
        LocTypeEnum locType = inLocPosition.getPosLocType();
        boolean isRailPosition = locType.equals(LocTypeEnum.TRAIN) || locType.equals(LocTypeEnum.RAILCAR);
        // The planned position only has to exist; its own location type is not checked.
        if (plannedPos != null && isRailPosition) {
            result = true;
        }
        CarrierVisit ibCv = inUfv.getUfvActualIbCv();
        CarrierVisit obCv = inUfv.getUfvActualObCv();
        // The constant is on the left of equals, so a null carrier mode counts as not a train
        // instead of throwing.
        if (LocTypeEnum.TRAIN.equals(ibCv.getCvCarrierMode()) || LocTypeEnum.TRAIN.equals(obCv.getCvCarrierMode())) {
            result = true;
        }
        return result;
    }

    /**
     * If the orginial planned position is to yard and now unit is being corrected to a rail position representing any rail traffic
     * then the correction cannot be allowed by default.
     * Returns false by default.
     *
     * @param inUfv
     * @param inLocPosition
     * @return boolean true, to allow def correction, else false
     */

    @Override
    public boolean isValidInventoryToYard(UnitFacilityVisit inUfv, LocPosition inLocPosition) {
        // By default every correction to a yard position is refused; a subclass must override this
        // to allow any.
        return false;
    }
}
