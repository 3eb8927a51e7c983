package com.talbero.inventory.util;

import com.talbero.inventory.business.atoms.UfvTransitStateEnum;

/**
 * Groups of unit facility visit transit states used in queries.
 */
public class TransitStateQueryUtil {

    /** The states of a visit that is advised or on its way in but not yet at the facility. */
    public static final UfvTransitStateEnum[] ADVISED_INBOUND_ARRAY = {UfvTransitStateEnum.S10_ADVISED, UfvTransitStateEnum.S20_INBOUND};

    private TransitStateQueryUtil() {
    }
}
