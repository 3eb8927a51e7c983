/*
 * A serializable bean wrapping one array of period entries; the getter returns the stored array
 * itself rather than a copy.
 */
package com.talbero.inventory.webservice.types.v1_0;

/**
 * The storage periods of a paid-thru-day proposal.
 */
public class PeriodArrayWsType implements java.io.Serializable {

    private PeriodEntryWsType[] periodEntry;

    public PeriodEntryWsType[] getPeriodEntry() {
        return periodEntry;
    }

    public void setPeriodEntry(PeriodEntryWsType[] inPeriodEntry) {
        periodEntry = inPeriodEntry;
    }
}
