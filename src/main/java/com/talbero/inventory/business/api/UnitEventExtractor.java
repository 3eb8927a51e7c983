package com.talbero.inventory.business.api;

import com.talbero.framework.util.BizViolation;

import java.io.Serializable;

import org.quartz.JobExecutionContext;

/**
 * The batch method declares no checked exception, unlike per-unit extraction.
 */
public interface UnitEventExtractor {

    /** Extracts unit events for the units identified by the given gkeys. */
    public int extractUnitEvents(Serializable[] inUnitGkeys) throws BizViolation;

    /** Extracts all billable events, run with the given Quartz job context.
     */
    public void extractAllBillableEvent(final JobExecutionContext inJobCtx);

    /**
     * Name under which the implementation is registered and looked up.
     */
    public static final String BEAN_ID = "unitEventExtractor";
}
