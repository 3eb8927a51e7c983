/*
 * Runs as a repeating Quartz job that finds active units whose last impediment calculation is
 * older than a staleness window and recalculates their impediments. scheduleJob copies
 * configuration values into the job data map, and executeInternal reads them back on each firing
 * to build a cutoff query. The matching unit keys are split into batches, and each batch runs as
 * an UpdateTask on a fixed thread pool. Each task uses two transactions: the first computes
 * impediments and stamps every key with the current time, and the second persists the computed
 * results. refreshUnitList is also public, so other code can refresh an explicit key list without
 * a job context.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.context.UserContextUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.quartz.InterruptableQuartzJobBean;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.quartz.QuartzJobDetail;
import com.talbero.framework.quartz.triggers.TriggerHelper;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.time.CodeTimer;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.ServicesRuleFinder;
import com.talbero.util.concurrent.NamedThreadFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.quartz.Trigger;

/**
 * The job responsible for running a periodical query to pick up all units that require "refreshing" and to
 * perform the refresh.
 */
public class JobRefreshUnits extends InterruptableQuartzJobBean implements StatefulJob {

    /**
     * Key names under which scheduleJob stores values in the job data map; executeInternal and
     * refreshUnitList look values up by the same strings, so renaming one side alone makes the
     * reader fall back to its hard-coded default.
     */
    public static final String JOB_NAME = "refresh-units";
    private static final String BATCH_SIZE = "BATCH_SIZE";
    private static final String MAX_BATCH_SIZE = "MAX_BATCH_SIZE";
    private static final String SECS_TIL_STALE = "SECS_TIL_STALE";
    private static final String REFRESH_FREQ = "REFRESH_FREQ";
    private static final String UNIT_PER_TRANSACTION = "UNIT_PER_TRANSACTION";
    private static final String THREAD_NUMBER = "THREAD_NUMBER";


    /**
     * Schedule this job to run immediately and to recur thereafter.
     *
     * @param inNode node
     */
    public static void scheduleJob(String inNode) {

        // Each configured value is read with the calling thread's user context, so this must be
        // called from a thread that already has one bound.
        QuartzJobDetail qj = new QuartzJobDetail(JOB_NAME, JobRefreshUnits.class);
        // Using the same value for both BATCH_SIZE and MAX_BATCH_SIZE.
        long batchSize = InventoryConfig.RFRSH_BATCH.getValue(ContextHelper.getThreadUserContext());
        qj.setJobParm(BATCH_SIZE, batchSize);
        qj.setJobParm(MAX_BATCH_SIZE, batchSize);
        long secsTilStale = InventoryConfig.RFRSH_STALE.getValue(ContextHelper.getThreadUserContext());
        qj.setJobParm(SECS_TIL_STALE, secsTilStale);
        long unitsPerTransaction = InventoryConfig.RFRSH_UNIT_NUMBER.getValue(ContextHelper.getThreadUserContext());
        qj.setJobParm(UNIT_PER_TRANSACTION, unitsPerTransaction);
        long threadsNumber = InventoryConfig.RFRSH_THREAD_NUMBER.getValue(ContextHelper.getThreadUserContext());
        qj.setJobParm(THREAD_NUMBER, threadsNumber);
        long repeatSecs = InventoryConfig.RFRSH_FREQ.getValue(ContextHelper.getThreadUserContext());
        qj.setJobParm(REFRESH_FREQ, repeatSecs);

        // The configured frequency is in seconds and the trigger takes milliseconds; for example,
        // a value of 60 gives a 60000 ms repeat interval.
        Trigger inTrigger = TriggerHelper.makeSecondlyTriggerInMillis(JOB_NAME, "DEFAULT", repeatSecs * 1000, 5);
        qj.setTrigger(inTrigger);
        // When no node name is given, the job is neither clustered nor pinned to a node.
        if (!StringUtils.isBlank(inNode)) {
            qj.setJobClustered(true);
            qj.setExecutionNode(inNode);
        }

        qj.fire();

    }

    /**
     * Returning true lets the loops below stop early through QuartzHelper.isInterrupted when the
     * scheduler interrupts the job.
     */
    public boolean isInterruptable() {
        return true;
    }

    /**
     * Executes this job.
     * <p/>
     * See if any units need an update...
     */
    public void executeInternal(JobExecutionContext inJobExecutionContext) throws JobExecutionException {
        // See if any units need an update...
        JobDataMap jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();

        // Read the parameters passed in from the job scheduler
        Long parm = (Long) jobDataMap.get(BATCH_SIZE);
        // Defaults apply when the data map lacks a key: 100 units per run and a 100-second
        // staleness window.
        int maxToRefresh = (parm == null) ? 100 : parm.intValue();
        parm = (Long) jobDataMap.get(SECS_TIL_STALE);
        long secsTilStale = (parm == null) ? 100 : parm.longValue();

        CodeTimer ct = new CodeTimer(LOGGER);
        findUnitsAndRefresh(secsTilStale, maxToRefresh, inJobExecutionContext);
        ct.report("unit refresher done with batch size " + maxToRefresh);
    }

    /**
     * Find stale units and refresh.
     *
     * @param inSecsTilStale  ArgoConfig secsTilStale value
     * @param inMaxToRefresh  maximum number of units to refresh
     * @param inJobExecutionContext the context
     */
    private void findUnitsAndRefresh(final long inSecsTilStale, final int inMaxToRefresh, final JobExecutionContext inJobExecutionContext) {

        // Query for all units that should be refreshed due to date
        final Date cutOff = new Date(ArgoUtils.timeNowMillis() - (inSecsTilStale * 1000));

        // The query runs under the system user context in its own transaction, separate from the
        // transactions each UpdateTask opens later.
        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
        MessageCollector mc = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
            @SuppressWarnings({ "unchecked" })
            protected void doInTransaction() {

                // Selects only unit keys for active units whose last denormalize time is strictly
                // before the cutoff, oldest first. The result is capped at the batch size, so a
                // backlog larger than the cap is worked off across several runs. For example, with
                // a 100-second window, any unit last calculated more than 100 seconds ago
                // qualifies.
                DomainQuery dq = QueryUtils.createDomainQuery("Unit")
                        .addDqField(UnitField.UNIT_GKEY)
                        .addDqPredicate(PredicateFactory.eq(UnitField.UNIT_VISIT_STATE, UnitVisitStateEnum.ACTIVE))
                        .addDqPredicate(PredicateFactory.lt(UnitField.UNIT_TIME_DENORMALIZE_CALC, cutOff))
                        .addDqOrdering(Ordering.asc(UnitField.UNIT_TIME_DENORMALIZE_CALC))
                        .setDqMaxResults(inMaxToRefresh);
                // No total count is requested; only the capped current page is used.
                dq.setRequireTotalCount(false);
                CodeTimer ct = new CodeTimer(LOGGER);
                QueryResult result = HibernateApi.getInstance().findValuesByDomainQuery(dq);
                ct.report("findUnitsAndRefresh: Found " + result.getCurrentResultCount() + " units in");
                // Hands the result out of the callback so it can be fetched from the template
                // after invoke returns.
                setResult(result);
            }});

        // On a query failure, nothing is refreshed in this run; the next trigger firing tries
        // again.
        if(mc.hasError()){
            LOGGER.error("Cannot fetch units to refresh: "+mc.getMessages());
            return;
        }

        QueryResult result = (QueryResult)persistenceTemplate.getResult();

        // With zero stale units, no thread pool is created.
        if (result.getCurrentResultCount() > 0) {
            refreshUnitList(result, false, inJobExecutionContext);
        }
    }

    /**
     * Splits the keys into batches and refreshes each batch on its own pool thread, then waits for
     * every batch before returning. With a null job context, it uses 500 units per transaction and
     * 4 threads; otherwise it reads both values from the job data map, falling back to the same
     * defaults when a key is absent.
     */
    public static void refreshUnitList(Serializable[] inUnitGkeys, boolean inForceUpdate, @Nullable JobExecutionContext inJobExecutionContext) {
        Long parm;
        final int defaultUnitsPerTransaction = 500;
        final int defaultThreadNumber = 4;
        int unitNumberPerTransaction = defaultUnitsPerTransaction;
        int threadNumber = defaultThreadNumber;
        if (inJobExecutionContext != null) {
            JobDataMap jobDataMap = inJobExecutionContext.getJobDetail().getJobDataMap();

            parm = (Long) jobDataMap.get(UNIT_PER_TRANSACTION);
            unitNumberPerTransaction = (parm == null) ? defaultUnitsPerTransaction : parm.intValue();
            parm = (Long) jobDataMap.get(THREAD_NUMBER);
            threadNumber = (parm == null) ? defaultThreadNumber : parm.intValue();
        }

        ThreadFactory threadFactory = new NamedThreadFactory(JobRefreshUnits.JOB_NAME);
        // A new pool is created on every call and sized by the thread count, so at most that many
        // batches are processed at once.
        ExecutorService service = Executors.newFixedThreadPool(threadNumber, threadFactory);
        // Each array yielded by the batcher becomes one UpdateTask, and therefore one pair of
        // transactions.
        BatchKeys<Serializable> unitGkeysBatches = new BatchKeys<>(inUnitGkeys, unitNumberPerTransaction);

        Collection<Future<?>> results = new ArrayList<>(unitGkeysBatches.getBatchSize());
        for (Serializable[] unitGkeyBatch : unitGkeysBatches) {
            results.add(service.submit(new UpdateTask(unitGkeyBatch, inForceUpdate, inJobExecutionContext)));
            LOGGER.info("the batch of " + (unitGkeyBatch).length + " was added");
        }

        // shutdown stops new submissions but lets already queued batches run, so the pool threads
        // end once the last task finishes.
        service.shutdown();
        // Waits for the futures in submission order, up to five minutes each. A failed,
        // interrupted or slow batch is only logged, and waiting moves on to the next one, so this
        // call can take several times five minutes when many batches are slow.
        for (Future<?> task : results) {
            try {
                task.get(5, TimeUnit.MINUTES);
            }
            catch (InterruptedException | ExecutionException e) {
                LOGGER.warn("Job RefreshUnits failed with " + e);
            }
            catch (TimeoutException e) {
                LOGGER.warn("Job RefreshUnits task unable to complete in specified time " + e);
            }
        }


    }

    /**
     * Copies the gkey column of the query result into an array. The copy stops early if the job is
     * interrupted, and the array keeps its full length.
     */
    private static void refreshUnitList(QueryResult inResult, boolean inForceUpdate, JobExecutionContext inJobExecutionContext) {
        Serializable[] unitGkeys = new Serializable[inResult.getCurrentResultCount()];
        for (int i = 0; (i < inResult.getCurrentResultCount()) && (!QuartzHelper.isInterrupted(inJobExecutionContext)); i++) {
            unitGkeys[i] = (Serializable)inResult.getValue(i, UnitField.UNIT_GKEY);
        }
        refreshUnitList(unitGkeys, inForceUpdate, inJobExecutionContext);
    }

    /**
     * Refreshes one batch of unit keys. Its fields are fixed at construction, and each run creates
     * its own result list.
     */
    private final static class UpdateTask implements Runnable {
        private final Serializable[] _unitGkeys;
        private final boolean _forceUpdate;
        private final JobExecutionContext _jobExecutionContext;

        UpdateTask(Serializable[] inUnitGkeys, boolean inForceUpdate, JobExecutionContext inJobExecutionContext) {
            this._unitGkeys = inUnitGkeys;
            this._forceUpdate = inForceUpdate;
            this._jobExecutionContext = inJobExecutionContext;
        }

        @SuppressWarnings({ "unchecked" })
        @Override
        public void run() {
            HibernateApi inHibernate = HibernateApi.getInstance();
            // Collects the impediment results produced by the first transaction for use in the
            // second. It is local to run, so tasks on different threads share no results.
            final List unitsNeedingUpdate = new ArrayList();

            // Calculate impediments for all units
            CodeTimer ct = new CodeTimer(LOGGER);
            PersistenceTemplate persistenceTemplate = new PersistenceTemplate(UserContextUtils.getSystemUserContext());

            // First transaction: it loads each unit in the batch, computes impediments against the
            // active unit service rules, and records the oldest previous calculation time for the
            // log line.
            MessageCollector mc = persistenceTemplate.invoke(new CarinaPersistenceCallback() {
                protected void doInTransaction() {

                    // The rule set is looked up once per batch and reused for every unit in it.
                    ServicesRuleFinder ruleFinder = (ServicesRuleFinder) Roastery.getBean("servicesRuleFinder");
                    Collection<ServiceRule> rulesByEventTypes = ruleFinder.findActiveServiceRulesForEntityType(LogicalEntityEnum.UNIT);
                    // Starts at the current time so that any earlier denormalize time replaces it.
                    // If no unit has an earlier time, the log reports the current time.
                    Date oldestDenormCalc = new Date(ArgoUtils.timeNowMillis());
                    for (int i = 0; (i < _unitGkeys.length) && (!QuartzHelper.isInterrupted(_jobExecutionContext)); i++) {
                        // Keys that no longer resolve to a unit are skipped, and units are loaded
                        // one by one until the task is interrupted.
                        Unit unit = (Unit)HibernateApi.getInstance().get(Unit.class, _unitGkeys[i]);

                        if (unit != null) {
                            Date denormCalc = unit.getUnitTimeDenormalizeCalc();
                            if (denormCalc != null && denormCalc.before(oldestDenormCalc)) {
                                oldestDenormCalc = denormCalc;
                            }
                            // Re-apply the context on every hibernate transaction.
                            UserContext uc = ContextHelper.getSystemUserContextForScope(ScopeEnum.COMPLEX,unit.getUnitComplex().getCpxGkey());
                            // Binds a system context scoped to the unit's complex before
                            // calculating, because a batch can hold units from different
                            // complexes.
                            TransactionParms.getBoundParms().setUserContext(uc);
                            // A null result means nothing is added for that unit, so only non-null
                            // results reach the persist step.
                            ImpedimentsBean impedimentsBean= unit.calculateImpediments(_forceUpdate, rulesByEventTypes);
                            if (impedimentsBean != null) {
                                unitsNeedingUpdate.add(impedimentsBean);
                            }
                        }
                    }

                    ct.report("refreshUnitList: Oldest needed update since: "+oldestDenormCalc.toString()+" Calculated impediments for "+unitsNeedingUpdate.size()+" units in");

                    // Stamps the denormalize time with now for every key in the batch, not only
                    // for units that produced a result. This moves them past the cutoff, so the
                    // next query does not select them again until the staleness window has
                    // elapsed.
                    FieldChanges fieldChanges = new FieldChanges(1);
                    fieldChanges.setFieldChange(UnitField.UNIT_TIME_DENORMALIZE_CALC, ArgoUtils.timeNow());
                    inHibernate.batchUpdate("Unit", _unitGkeys, fieldChanges);

                    ct.report("refreshUnitList: Updated time field in");
                }
            });

            // An error here is only logged; the second transaction still runs for any results
            // already collected.
            if(mc.hasError()){
                LOGGER.error("Unit refresh Job has failed due to the: "+mc.getMessages());
            }

            // Persist the newly calculated impediments in a separate tx.
            // The tag time is one millisecond after now.
            final Date tagTime = new Date(ArgoUtils.timeNowMillis()+1);
            // The persist step runs only when at least one unit produced a result, and every
            // result is written with the same tag time.
            if (!unitsNeedingUpdate.isEmpty()) {

                PersistenceTemplate pt = new PersistenceTemplate(UserContextUtils.getSystemUserContext());
                // Second transaction, opened separately from the calculation: it re-hydrates each
                // unit by key and applies its stored impediment result.
                pt.invoke(new CarinaPersistenceCallback() {
                    protected void doInTransaction() {
                        Iterator<ImpedimentsBean> iterator = unitsNeedingUpdate.iterator();
                        // Stops at the next result once the job is interrupted; results not yet
                        // reached are not persisted.
                        while (iterator.hasNext() && (!QuartzHelper.isInterrupted(_jobExecutionContext))) {
                            try {
                                ImpedimentsBean impedimentsBean = iterator.next();
                                Unit unit = Unit.hydrate(impedimentsBean.getUnitGkey());
                                // Re-apply the context on every hibernate transaction.
                                UserContext uc = ContextHelper.getSystemUserContextForScope(ScopeEnum.COMPLEX,unit.getUnitComplex().getCpxGkey());
                                TransactionParms.getBoundParms().setUserContext(uc);
                                unit.updateImpediments(impedimentsBean, tagTime);
                            }
                            catch (Exception e) {
                                // A failure on one unit is logged and the loop continues, so a
                                // single bad unit does not stop the rest of the batch.
                                LOGGER.error("exception updating impediments: " + e);
                            }
                        }
                    }
                });
                // Reuses the task's timer, so the time reported includes both transactions.
                ct.report("refreshUnitList: Persisted impediment updates in");
            }

        }
    }

        /**
         * Shared by the static methods and by every UpdateTask thread.
         */
        private static final Logger LOGGER = Logger.getLogger(JobRefreshUnits.class);
}
