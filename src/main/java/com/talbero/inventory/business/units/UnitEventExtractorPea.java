/*
 * Turns unit events that are still pending billing extraction, meaning their billing extract batch
 * id equals the negative default, into chargeable unit events grouped under one billing batch id.
 * There are two entry points: extraction for a given set of unit facility visits, and a Quartz job
 * that fetches pending unit events in chunks. Each entry point parses the flex field map once and
 * then passes it, along with a running batch id, into getEventListAndExtractEvent. That method
 * takes a new id from the billing sequence only once there is work to do, and every later call
 * reuses it. A failed event gets its batch id negated so the pending query skips it.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.business.BaseSessionPea;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.persistence.hibernate.PersistenceTemplate;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateFactoryBase;
import com.talbero.framework.quartz.QuartzHelper;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessage;
import com.talbero.framework.util.TransactionParms;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.api.UnitEventExtractor;
import com.talbero.inventory.util.BillingSequenceProvider;
import com.talbero.services.ServicesField;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.quartz.JobExecutionContext;

/**
 * This is a session PEA for generate billable events
 */
public class UnitEventExtractorPea extends BaseSessionPea implements UnitEventExtractor {

    /**
     * Shared by both entry points; extractAllBillableEvent forces this logger to INFO for the
     * length of the job.
     */
    private final static Logger LOGGER = Logger.getLogger(UnitEventExtractorPea.class);

    /**
     * For each visit gkey, loads the visit and then its unit, queries that unit's pending events
     * and extracts them. The batch id returned by one visit is passed to the next, so all visits
     * in one call share a single batch id. Returns the sum of the per-visit counts.
     */
    @Override
    public int extractUnitEvents(Serializable[] inUfvGkeys) throws BizViolation {
        UserContext uc = ContextHelper.getThreadUserContext();
        Map flexHashMap = getFlexFieldsFromBillingExtractMap(uc);
        // Zero means no batch id has been allocated yet; the first visit that has events to
        // extract allocates one.
        Long batchId = new Long(0);
        int extractCount = 0;
        for (int i = 0; i < inUfvGkeys.length; i++) {
            Serializable ufvGkey = inUfvGkeys[i];
            if (LOGGER.isInfoEnabled()) {
                LOGGER.info("extractUnitEvents: extract events for " + ufvGkey);
            }

            UnitFacilityVisit ufv = (UnitFacilityVisit) _hibernateApi.load(UnitFacilityVisit.class, ufvGkey);
            Unit unit = ufv.getUfvUnit();
            DomainQuery dq = QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactoryBase.conjunction()
                        .add(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT))
                        .add(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_PRIMARY_KEY, unit.getUnitGkey()))
                        .add(PredicateFactory.eq(ServicesField.EVNT_BILLING_EXTRACT_BATCH_ID, Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE)));
            BatchResult result = getEventListAndExtractEvent(dq, flexHashMap, batchId);
            batchId = result.getBatchId();
            extractCount += result.getExtractCount();
        }
        return extractCount;

    }

    /**
     * Parses the billing extract XML setting, taking each child of the root element as an entry
     * keyed by its id attribute with its value attribute as the value. An empty setting gives an
     * empty map. A null setting or malformed XML is caught and logged, and whatever was collected
     * before the failure is returned.
     */
    public static Map<String, String> getFlexFieldsFromBillingExtractMap(UserContext inUc) {
        String xmlStringDoc = InventoryConfig.BILLING_EXTRACT_MAP.getSetting(inUc);
        Map<String, String> flexFields = new HashMap<String, String>();
        SAXBuilder builder = new SAXBuilder();
        try {
            if (!xmlStringDoc.isEmpty()) {
                Document xmlStrDoc = builder.build(new StringReader(xmlStringDoc));
                Element configRoot = xmlStrDoc.getRootElement(); //get root 
                List<Element> fldmapList = configRoot.getChildren(); //get fldMap <fldMap>
                for (int i = 0; i < fldmapList.size(); i++) {
                    Element eMap = fldmapList.get(i);
                    String key = eMap.getAttributeValue(FLEX_FIELD_KEY);
                    String value = eMap.getAttributeValue(FLEX_FIELD_VALUE);
                    // Entries whose value is missing or only whitespace are skipped. Values are
                    // stored untrimmed, so value=" x " is kept as " x ".
                    if (value != null && value.trim() != null && !value.trim().isEmpty()) {
                        flexFields.put(key, value);
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.error("Problem creating jdom Document from billingExtractMap xml: "
                         + e.getMessage());
        }
        return flexFields;
    }


    /**
     * Quartz job that reads its user context from the merged job data map under
     * "QuartzUserContext". It repeatedly fetches keys of pending unit events and extracts each
     * chunk in its own transaction. The query has no offset, so every fetch returns whatever is
     * still pending at that moment. The loop stops on an empty fetch, on interruption, or after
     * ten fetches.
     */
    @Override
    public void extractAllBillableEvent(JobExecutionContext inJobExecutionContext) {
        Level currentLogLevel = LOGGER.getLevel();
        // Forced to INFO so the progress lines below are written whatever the configured level;
        // the previous level is restored after the final log line.
        LOGGER.setLevel(Level.INFO);
        LOGGER.info("Start: extractAllBillableEvent");
        UserContext uc = (UserContext) inJobExecutionContext.getMergedJobDataMap().get("QuartzUserContext");
        Map flexHashMap = getFlexFieldsFromBillingExtractMap(uc);
        Long batchId = new Long(0);
        DomainQuery dq = QueryUtils.createDomainQuery("Event")
                .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_BILLING_EXTRACT_BATCH_ID, Event.BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE))
                .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_APPLIED_TO_CLASS, LogicalEntityEnum.UNIT));
        // At 1000 keys per fetch and at most ten fetches, one run handles up to 10,000 events.
        dq.setMaxResults(MAX_QUERY_RESULT_SIZE);
        // Only the keys are used, so no total count is requested.
        dq.setRequireTotalCount(false);
        Serializable[] primaryKeys;
        int extractCount = 0;
        for (int maxQueryFetchTimes = 0; maxQueryFetchTimes < 10 && !QuartzHelper.isInterrupted(inJobExecutionContext); maxQueryFetchTimes++) { //continue fetch records until total data queried is equals to or more than 10,000
            //execute query
            primaryKeys = getPrimaryKeysWithOwnPersistenceTemplate(dq, uc);
            if (primaryKeys.length < 1) {//if result is below 1 end loop as nothing is left
                break;
            }
            // Returns the batch id it used, which may be newly allocated, so the next chunk
            // continues under the same id.
            BatchResult batchResult = getEventListByBatch(primaryKeys, flexHashMap, batchId, uc, inJobExecutionContext);
            batchId = batchResult.getBatchId();
            extractCount += batchResult.getExtractCount();
            LOGGER.info("...... extractAllBillableEvent count: " + extractCount + " Batch ID " + batchId);
        }
        LOGGER.info("End: extractAllBillableEvent count: " + extractCount + " Batch ID " + batchId);
        LOGGER.setLevel(currentLogLevel);
    }


    /**
     * Extracts each event of one chunk, looking each one up by its gkey, inside a single
     * transaction. An exception on one event is logged, and that event's batch id is negated
     * before moving on to the next key. The loop checks for interruption between events. The batch
     * id and the accumulated count are returned through a final holder because the callback cannot
     * assign locals.
     */
    private BatchResult getEventListByBatch(final Serializable[] inPrimaryKeys, final Map inFlexHashMap, final Long inBatchId, UserContext inUc, final JobExecutionContext inJobExecutionContext) {
        final BatchResult batchResult = new BatchResult();
        PersistenceTemplate pt = new PersistenceTemplate(inUc);
        // Severe errors do not roll the chunk back, so extractions that already succeeded in this
        // transaction are kept when a later event fails.
        pt.setRollbackOnSevereErrors(false);
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                int totalExtractCount = 0;
                Long outBatchId = inBatchId;
                for (int j = 0; j < inPrimaryKeys.length && !QuartzHelper.isInterrupted(inJobExecutionContext); j++) {
                    try {
                        DomainQuery dq = QueryUtils.createDomainQuery("Event")
                                .addDqPredicate(PredicateFactory.eq(ServicesField.EVNT_GKEY, inPrimaryKeys[j]));
                        BatchResult currentBatchResult = getEventListAndExtractEvent(dq, inFlexHashMap, outBatchId);
                        outBatchId = currentBatchResult.getBatchId();
                        totalExtractCount += currentBatchResult.getExtractCount();
                    } catch (Exception e) {
                        LOGGER.error("Event record not extracted Primary gkey : " + inPrimaryKeys[j] + " " + e.getMessage(), e);
                        //negate the batch id so the event is not picked up again by the next query
                        EventManager em = (EventManager) Roastery.getBean("eventManager");
                        // For example, a current batch id of 57 is written as -57 on the failing
                        // event.
                        em.updateEventBillingExtractBatchId(inPrimaryKeys[j], new Long(outBatchId * -1));
                    }
                }
                batchResult.setBatchId(outBatchId);
                batchResult.setExtractCount(totalExtractCount);
            }
        });
        return batchResult;
    }

    /**
     * Drops events whose type is marked auto-extract and logs each skip; the remaining events keep
     * their order. A null or empty list is returned as is.
     */
    private List<Event> filterAutoExtractEventsIfAny(List<Event> inEventList) {
        if (inEventList == null || inEventList.isEmpty()) {
            return inEventList;
        }
        List<Event> filteredEventList = new ArrayList<Event>(inEventList.size());
        for (Event event : inEventList) {
            if (event.getEvntEventType().isAutoExtractEvent()) {
                LOGGER.info("Skipped extraction as it is autoExtract " + event.getEventTypeId() + " gkey:" + event.getPrimaryKey());
            } else {
                filteredEventList.add(event);
            }
        }
        return filteredEventList;
    }

    /**
     * Core extraction step. It runs the query, filters out auto-extract events, and allocates a
     * batch id if needed. It then loads each event's target entity by its applied-to class and key
     * and dispatches on the entity's type. For a unit, a chargeable unit event is created or
     * updated in a transaction of its own. A failure is reported and the event's batch id is
     * negated in a further transaction.
     */
    private BatchResult getEventListAndExtractEvent(DomainQuery inDq, final Map inFlexHashMap, final Long inBatchId) {
        List<Event> eventList = _hibernateApi.findEntitiesByDomainQuery(inDq);
        List<Event> filteredEventList = filterAutoExtractEventsIfAny(eventList);
        Long batchId = inBatchId;
        // For example, with an incoming id of 0 and three events left after filtering, one
        // sequence value such as 101 is drawn and used for all three. With no events left the id
        // stays 0 and no sequence value is consumed.
        if ((batchId == null || batchId.longValue() == 0) && !filteredEventList.isEmpty()) //only when there is something to extract does this value get generated
        {
            BillingSequenceProvider billSeq = new BillingSequenceProvider();
            batchId = billSeq.getBatchNextSeqValue();
        }
        // Final copy so the anonymous callbacks below can read the resolved id.
        final Long inputBatchId = batchId;
        int extractCount = 0;
        PersistenceTemplate pt;
        MessageCollector msgCollector;
        for (Event eventObject : filteredEventList) {
            final Event event = eventObject;
            Serializable evntGkey = (Serializable) event.getEventGKey();
            Class appliedClass = event.getEventAppliedToClass().getDomainClass();
            final LogicalEntity eventTarget = (LogicalEntity) _hibernateApi.load(appliedClass, event.getEvntAppliedToPrimaryKey());
            // Goods targets are not extracted but are still counted below.
            if ((eventTarget instanceof GoodsBase)) {

            } else if ((eventTarget instanceof Unit)) {
                final Unit unit = (Unit) eventTarget;
                // A separate template per unit event keeps one event's failure from undoing
                // another's work; it uses the thread's user context.
                pt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
                msgCollector = pt.invoke(new CarinaPersistenceCallback() {
                    @Override
                    protected void doInTransaction() {
                        UnitEventExtractManager.createOrUpdateChargeableUnitEvent(unit, event, inputBatchId, inFlexHashMap);
                    }
                });
                if (msgCollector.hasError()) {
                    TransactionParms boundParms = TransactionParms.getBoundParms();
                    // Error messages are forwarded only when a transaction parameter set is bound
                    // to the thread.
                    if (boundParms != null) {
                        appendMessagesToMsgCollector(boundParms.getMessageCollector(), msgCollector.getMessages());
                    }
                    String msg = "Batch Id : " + inputBatchId + ", Equipment ID :" + eventTarget.getLogEntityId()
                            + ", Ufv Gkey : " + unit.getUnitActiveUfv().getUfvGkey()
                            + ", Event Type ID: " + event.getEventTypeId() + ", Event Gkey: " + event.getEventGKey();
                    LOGGER.error("Unit Event not extracted for " + msg + " due to : " + msgCollector.getMessages());
                    // A fresh transaction lets the batch id negation commit even though the
                    // extraction transaction reported errors.
                    PersistenceTemplate ptt = new PersistenceTemplate(ContextHelper.getThreadUserContext());
                    ptt.setRollbackOnSevereErrors(false);
                    msgCollector = ptt.invoke(new CarinaPersistenceCallback() {
                        @Override
                        protected void doInTransaction() {
                            //negate the batch id so the event is not picked up again by the next query
                            EventManager em = (EventManager) Roastery.getBean("eventManager");
                            // For example, batch 101 is stored as -101 on this event.
                            em.updateEventBillingExtractBatchId(event.getPrimaryKey(), new Long(inputBatchId * -1));
                        }
                    });
                }
            } else {
                LOGGER.error("Unaccepted appliedToClass of event " + appliedClass);
                //for other chargeable entities
            }

            // Incremented for every filtered event, whether extraction succeeded, failed, or the
            // target was goods or another class.
            extractCount++;
        }
        BatchResult result = new BatchResult();
        result.setBatchId(batchId);
        result.setExtractCount(extractCount);
        return result;
    }


    /**
     * Runs the key query in its own transaction. The result is passed out through a one-element
     * array because the callback cannot assign a local variable.
     */
    private Serializable[] getPrimaryKeysWithOwnPersistenceTemplate(final DomainQuery inDq, UserContext inUc) {
        PersistenceTemplate pt = new PersistenceTemplate(inUc);
        final Object[] gkeyHolder = new Object[1];
        pt.invoke(new CarinaPersistenceCallback() {
            @Override
            protected void doInTransaction() {
                gkeyHolder[0] = HibernateApi.getInstance().findPrimaryKeysByDomainQuery(inDq);
            }
        });
        return (Serializable[]) gkeyHolder[0];
    }

    /**
     * Appends the messages one by one, in list order, to the caller's collector.
     */
    private void appendMessagesToMsgCollector(MessageCollector inOutMessageCollector, List<MetafieldUserMessage> inMessages) {
        for (MetafieldUserMessage msg : inMessages) {
            inOutMessageCollector.appendMessage(msg);
        }
    }

    /**
     * Carries the batch id in use, which may have been newly allocated, and the number of events
     * processed back to the caller so that later calls reuse the same id.
     */
    private static class BatchResult {
        private Long _batchId;
        private int _extractCount;

        public Long getBatchId() {
            return _batchId;
        }

        public void setBatchId(Long inBatchId) {
            _batchId = inBatchId;
        }

        public int getExtractCount() {
            return _extractCount;
        }

        public void setExtractCount(int inExtractCount) {
            _extractCount = inExtractCount;
        }
    }

    /**
     * Page size for each pending-event fetch in the Quartz job.
     */
    private static final int MAX_QUERY_RESULT_SIZE = 1000;
    /**
     * Attribute names read from each child of the billing extract map root element.
     */
    private static final String FLEX_FIELD_KEY = "id";
    private static final String FLEX_FIELD_VALUE = "value";
}
