package com.talbero.inventory.util.position;

import java.io.Serializable;
import java.util.Comparator;

// Specialized to return the bottom slot items first.
public class PositionableComparatorBottomToTop implements Comparator<IPositionable>, Serializable {
     @Override
     public int compare(IPositionable inO1, IPositionable inO2) {
        // A null slot sorts before any non-null slot and two null slots tie, so items with no slot
        // come first.
        int result = inO1.getPosSlot() == null ? (inO2.getPosSlot() == null ? 0 : -1)
                : (inO2.getPosSlot() == null ? 1 : inO1.getPosSlot().compareTo(inO2.getPosSlot()));

        if (result == 0) {
            result = inO1.getType().compareTo(inO2.getType());
            if (result == 0) {
                // Keys must be Long here; any other key type throws ClassCastException.
                Long thisKey = (Long) inO1.getKey();
                Long thatKey = (Long) inO2.getKey();
                // We want it sorted in descending order by .getKey(), which is dbid
                return thisKey.compareTo(thatKey) * -1;
            }
        }
        return result;

    }

}
