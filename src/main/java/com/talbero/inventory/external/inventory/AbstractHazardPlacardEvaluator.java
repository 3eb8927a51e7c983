package com.talbero.inventory.external.inventory;

import com.talbero.inventory.business.imdg.HazardItem;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.inventory.business.imdg.Placard;

import java.util.Map;

/**
 * Base class implementation of {@link EHazardPlacardEvaluator}. This implementation will not perform any custom logic;
 * it returns the placards evaluated internally for the hazard item or hazards.
 */
public abstract class AbstractHazardPlacardEvaluator implements EHazardPlacardEvaluator {

    /**
     * Passes the internally evaluated map straight through; a subclass overrides this overload to
     * adjust placards for a single item.
     */
    @Override
    public Map<Placard, Boolean> getPlacards(HazardItem inHzrdi) {
        return inHzrdi.internalGetPlacards();
    }

    /**
     * The same pass-through applies to a whole Hazards set; it can be overridden separately from
     * the single-item overload.
     */
    @Override
    public Map<Placard, Boolean> getPlacards(Hazards inHazards) {
        return inHazards.internalGetPlacards();
    }
}
