/*
 * Quartz job that looks up the bean registered as "unitEventExtractor" through Roastery and passes
 * it the job execution context to extract all billable events. Any exception from either step
 * becomes a JobExecutionException carrying only the message.
 */
package com.talbero.inventory.business;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.inventory.business.api.UnitEventExtractor;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;

/**
 * Implementing StatefulJob keeps Quartz from running this job concurrently with itself.
 */
public class InventoryUnitEventExtractJob  extends InterruptableQuartzJobBean implements StatefulJob {
    public InventoryUnitEventExtractJob(){

    }
    public static final String JOB_NAME = "Event Billing Extract";
    public void executeInternal(JobExecutionContext inJobExecutionContext) throws JobExecutionException {
        try {
            UnitEventExtractor extractBean = (UnitEventExtractor) Roastery.getBean("unitEventExtractor");
            extractBean.extractAllBillableEvent(inJobExecutionContext);
        }
        catch (Exception e){
            throw new JobExecutionException(e.getMessage());
        }
    }

    public boolean isInterruptable() {
        return true;
    }
}
