/*
 * Quartz job that moves chargeable unit events from one line operator to another. It reads the
 * event keys, the old and new line ids, the user context and the set of line-operator fields from
 * the job data map, then walks the keys in batches of LINE_OP_BATCH_SIZE. For each batch it runs
 * one persistence callback that loads the events among those keys still carrying the old line id
 * and writes the new id into every listed field. Errors collected in a batch, or any exception,
 * stop the run; between batches it pauses 100 ms.
 */
package com.talbero.inventory.business;

import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BatchKeys;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.CarinaUtils;
import com.talbero.framework.util.message.MessageCollector;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class InventoryUpdateLineOpChargeableUnitEventsJob implements Job {

    public static final String JOB_NAME_PREFIX = "InventoryUpdateLineOpChargeableUnitEventsJob";

    // Parameter names.
    public static final String TOTAL_CUE_GKEYS          = "TOTAL_CUE_GKEYS";
    /**
     * Whoever schedules the job must fill these keys with values of the types execute casts to:
     * Serializable[] for TOTAL_CUE_GKEYS, String for both line ids, UserContext, and
     * Set<MetafieldId>; a value of the wrong type fails the cast.
     */
    public static final String OLD_LINE_ID              = "OLD_LINE_ID";
    public static final String NEW_LINE_ID              = "NEW_LINE_ID";
    public static final String USER_CONTEXT             = "USER_CONTEXT";
    public static final String LINE_OPERATOR_FIELDS     = "LINE_OPERATOR_FIELDS";
    /**
     * Define the default batch size to fetch the maximum number of Chargable Unit event keys
     * to be updated for new LineOperator
     */
    private static final int LINE_OP_BATCH_SIZE = 100;

    public void execute(JobExecutionContext inJobExecutionContext) throws JobExecutionException {
        Map paramMap = inJobExecutionContext.getJobDetail().getJobDataMap();

        LOGGER.warn("Start of batch updating lineOp in CUE");
        // Getting the parameters.
        Serializable[] totalCueGkeys = (Serializable[]) paramMap.get(TOTAL_CUE_GKEYS);
        final UserContext userContext = (UserContext) paramMap.get(USER_CONTEXT);
        final String oldLineId = (String) paramMap.get(OLD_LINE_ID);
        final String newLineId = (String) paramMap.get(NEW_LINE_ID);
        // Every field in this set receives newLineId on each matched event; with an empty set the
        // events are loaded but nothing changes.
        final Set<MetafieldId> cueLineFields = (Set<MetafieldId>) paramMap.get(LINE_OPERATOR_FIELDS);
        PersistenceTemplate persistenceTemplate = new PersistenceTemplate(userContext);

        try {
            BatchKeys batch = new BatchKeys(totalCueGkeys, LINE_OP_BATCH_SIZE);
            BatchKeys iterator = batch.getIterator();
            /// Iterates over each batch of keys received, and then updates the corresponding CUE records
            while(batch.hasNext()) {
                if (LOGGER.isDebugEnabled()) {
                    // The logged end is offset plus batch size, so offset 200 with batch size 100
                    // logs the range 200 to 300.
                    LOGGER.debug("Updating CUE records from " + batch.getOffset() + " to " + (batch.getBatchSize() + batch.getOffset()) + " with new LineId : " + newLineId);
                }
                final Serializable[] cueGkeys = (Serializable[]) ((Iterator) iterator).next();
                // One invoke per batch keeps each transaction's work to the keys of that single
                // batch.
                MessageCollector messageCollector = (MessageCollector) persistenceTemplate.invoke(new CarinaPersistenceCallback() {
                    @Override
                    protected void doInTransaction() {
                        DomainQuery dq = QueryUtils.createDomainQuery("ChargeableUnitEvent")
                                .addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_GKEY, cueGkeys))
                                .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_LINE_OPERATOR_ID, oldLineId));
                        List<ChargeableUnitEvent> cues = (List<ChargeableUnitEvent>) Roastery.getHibernateApi().findEntitiesByDomainQuery(dq);
                        for (ChargeableUnitEvent cue : cues) {
                            for (MetafieldId cueMfId : cueLineFields) {
                                cue.setFieldValue(cueMfId, newLineId);
                            }
                        }
                    }
                });
                // Errors collected during the callback do not throw on their own; converting them
                // here ends the loop, and the outer catch rewraps the BizViolation as a
                // BizFailure.
                if(messageCollector.hasError()){
                    throw CarinaUtils.convertToBizViolation(messageCollector);
                }
                try {
                    // Pause for 100 milliseconds after every batch.
                    TimeUnit.MILLISECONDS.sleep(100);
                } catch (InterruptedException ie) {
                    // An interrupt during the pause is only logged, and the loop goes on with the
                    // next batch.
                    LOGGER.error("Updation was interrupted : " + ie);
                }
            }
        } catch (Exception e) {
            LOGGER.error("Failed when processing bat update CUE with new Line Id.., " + e);
            throw BizFailure.create(e.getMessage());
        }
        LOGGER.warn("End of batch updating lineOp in CUE using InventoryUpdateLineOpChargeableUnitEventsJob");
    }
    private static final Logger LOGGER = Logger.getLogger(InventoryUpdateLineOpChargeableUnitEventsJob.class);
}
