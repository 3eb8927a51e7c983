package com.talbero.inventory.business.units.handler;

import com.talbero.framework.util.BizFailure;
import com.talbero.inventory.InventoryPropertyKeys;

import java.util.Comparator;

import org.apache.commons.lang.StringUtils;

public class HCDataComparator implements Comparator {

    public HCDataComparator() {
    }

    /**
     * Raw comparator. Any argument that is not HatchClerkData fails the cast.
     */
    public int compare(Object inO1, Object inO2) {
        HatchClerkData inHCData1 = (HatchClerkData) inO1;
        HatchClerkData inHCData2 = (HatchClerkData) inO2;

        // A null record is reported as a BizFailure instead of being ordered.
        if (inHCData1 == null || inHCData2 == null) {
            throw BizFailure.create(InventoryPropertyKeys.INVALID_INPUT_PARAMETERS, null);
        }

        // Truck, lane and slot are compared in that order. A key that is blank on both records is
        // skipped; otherwise a blank value sorts before a non-blank one, so a record with a slot
        // sorts after one without.
        int out = compareKey(inHCData1.getEventTruckShortName(), inHCData2.getEventTruckShortName());
        if (out != 0) {
            return out;
        }
        int out2 = compareKey(inHCData1.getEventLane(), inHCData2.getEventLane());
        if (out2 != 0) {
            return out2;
        }
        int out3 = compareKey(inHCData1.getEventLocSlot(), inHCData2.getEventLocSlot());
        if (out3 != 0) {
            return out3;
        }

        // All checked keys match, or were blank on both records.
        return 0;
    }

    private static int compareKey(String inA, String inB) {
        boolean blankA = StringUtils.isBlank(inA);
        boolean blankB = StringUtils.isBlank(inB);
        if (blankA || blankB) {
            return blankA == blankB ? 0 : (blankA ? -1 : 1);
        }
        return inA.compareTo(inB);
    }

}
