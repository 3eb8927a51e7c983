package com.talbero.inventory.util.position;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A comparator used for comparing items that can be positioned in the yard.
 */
public class PositionableComparator implements Comparator<IPositionable>, Serializable {
    /**
     * Orders by slot desc, then type desc, then GKey desc
     */
    @Override
    public int compare(IPositionable inPos1, IPositionable inPos2) {
        // Same ordering as Positionable.compareTo: slot, then type, then key, each descending,
        // with null slots last. Keys must be Long when slot and type tie.
        int result = (inPos1.getPosSlot() == null ? ((inPos2.getPosSlot() == null) ? 0 : -1) : ((inPos2.getPosSlot() == null) ? 1 : inPos1.getPosSlot().compareTo(inPos2.getPosSlot()))); 
        if (result == 0) {
            result = inPos1.getType().compareTo(inPos2.getType()); 
            if (result == 0) {
                Long thisKey = (Long) inPos1.getKey();
                Long thatKey = (Long) inPos2.getKey();
                return thisKey.compareTo(thatKey) * -1;
            }
        }
        return result * -1;
    }           
}
