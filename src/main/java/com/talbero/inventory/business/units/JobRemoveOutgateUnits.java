/*
 * Runs as a repeating Quartz job that clears the SPARCS visibility flag on unit facility visits
 * that departed or retired at least a set number of days ago and are not on a vessel. scheduleJob
 * stores the retention days, batch size and the caller's user context in the job data map.
 * executeInternal reads them back, queries one capped batch inside a single transaction under that
 * stored context, and flips the flag on each visit it returns.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.quartz.Trigger;

/**
 * This job will make any unit that departed the facility "SPARCS" unaware after the configured number of days.
 */
public class JobRemoveOutgateUnits extends InterruptableQuartzJobBean implements StatefulJob {
    public static final String JOB_NAME = "remove-outgates";
    private static final String BATCH_SIZE = "BATCH_SIZE";
    private static final String DAYS_TO_SAVE_DEPARTED = "DAYS_TO_SAVE_DEPARTED";


    /**
     * Schedule a job to make previously exited units invisible to SPARCS
     * @param inNode Node
     */
    public static void scheduleJob(String inNode) {

        QuartzJobDetail qj = new QuartzJobDetail(JOB_NAME, JobRemoveOutgateUnits.class);

        long historyInDays = InventoryConfig.OUTGATE_RETAIN_DAYS.getValue(ContextHelper.getThreadUserContext());
        qj.setJobParm(DAYS_TO_SAVE_DEPARTED, historyInDays);
        // The scheduling thread's user context is saved with the job so that executeInternal can
        // open its transaction with the same context.
        qj.setJobParm("QuartzUserContext", ContextHelper.getThreadUserContext());

        long sparcsBatchSize = InventoryConfig.OUTGATE_BATCH.getValue(ContextHelper.getThreadUserContext());
        qj.setJobParm(BATCH_SIZE, sparcsBatchSize);
        long repeatSecs = InventoryConfig.OUTGATE_FREQ.getValue(ContextHelper.getThreadUserContext());
        Trigger inTrigger = TriggerHelper.makeSecondlyTriggerInMillis(JOB_NAME, "DEFAULT", repeatSecs * 1000, 5);
        qj.setTrigger(inTrigger);
        if (!StringUtils.isBlank(inNode)) {
            qj.setJobClustered(true);
            qj.setExecutionNode(inNode);
        }

        qj.fire();

    }

    public boolean isInterruptable() {
        return true;
    }

    public void executeInternal(JobExecutionContext inJobExecutionContext) throws JobExecutionException {

        Map jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();
        Long parm = (Long) jobDataMap.get(DAYS_TO_SAVE_DEPARTED);
        // The retention defaults to 2 days when the key is absent.
        long daysToSave = (parm == null) ? 2 : parm;
        // Find departed units retained by SPARCS for more than daysToSave days
        final Date earliestDate = new Date(ArgoUtils.timeNowMillis() - (86400000*daysToSave));

        parm = (Long) jobDataMap.get(BATCH_SIZE);
        // At most this many visits are handled per run, 10 by default, so a larger backlog takes
        // several firings.
        final int sparcsBatchSize = (parm == null) ? 10 : parm.intValue();

        CodeTimer ct = new CodeTimer(LOGGER);
        // The one-element array lets the callback pass its count out, since the callback cannot
        // assign a local variable.
        final int[] holder = new int[1];

        UserContext uc = (UserContext) inJobExecutionContext.getMergedJobDataMap().get("QuartzUserContext");
        PersistenceTemplate pt = new PersistenceTemplate(uc);
        pt.invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings({ "unchecked" })
            protected void doInTransaction() {
                // Selects visits that are departed or retired, still flagged visible in SPARCS,
                // not positioned on a vessel, and completed on or before the cutoff. The null
                // check keeps visits without a completion time out of the result.
                DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                          .addDqPredicate(PredicateFactory.in(UnitField.UFV_VISIT_STATE, new UnitVisitStateEnum[]{UnitVisitStateEnum.DEPARTED, UnitVisitStateEnum.RETIRED}))
                          .addDqPredicate(PredicateFactory.eq(UnitField.UFV_VISIBLE_IN_SPARCS, Boolean.TRUE))
                          .addDqPredicate(PredicateFactory.ne(UnitField.UFV_POS_LOC_TYPE, LocTypeEnum.VESSEL))
                          .addDqPredicate(PredicateFactory.isNotNull(UnitField.UFV_TIME_COMPLETE))
                          .addDqPredicate(PredicateFactory.le(UnitField.UFV_TIME_COMPLETE, earliestDate))
                          .setDqMaxResults(sparcsBatchSize);
                dq.setRequireTotalCount(false);

                List<UnitFacilityVisit> ufvList = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
                // This is the number of visits fetched, which is more than the number changed if
                // the loop below stops on an interrupt.
                holder[0] = ufvList.size();
                Iterator<UnitFacilityVisit> iterator = ufvList.iterator();
                while (iterator.hasNext() && (!QuartzHelper.isInterrupted(inJobExecutionContext))) {
                    UnitFacilityVisit ufv = iterator.next();
                    // There is no explicit save call; the change is made on entities loaded in
                    // this transaction. Cleared visits no longer match the visibility predicate,
                    // so later runs move on to other visits.
                    ufv.setUfvVisibleInSparcs(Boolean.FALSE);
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("making " + ufv.getUfvUnit().getUnitId() + " invisible in SPARCS");
                    }
                }
            } });
        // The timing report is skipped when info logging is off.
        if (LOGGER.isInfoEnabled()) {
            ct.report("processed " + holder[0] + " units");
        }

    }

    private static final Logger LOGGER = Logger.getLogger(JobRemoveOutgateUnits.class);
}
