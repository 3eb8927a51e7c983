/*
 * Declares queries for work queues, work instructions and work shifts, looked up by point of work,
 * given either as an object or by name, or by carrier visit. The constants are metafield paths and
 * the column lists that these queries fetch. Some methods return a DomainQuery instead of results,
 * so the caller can run it or extend it. Several overloads narrow the search by carrier visit id,
 * by work queue type or to active queues only.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.ArgoField;
import com.talbero.argo.business.atoms.WsWorkStateEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.api.MovesCompoundField;
import com.talbero.inventory.business.atoms.WqTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IWorkFinder {

    /**
     * The dotted path reaches the point of work through the instruction's work queue.
     */
    MetafieldId WI_POW = MetafieldIdFactory.valueOf("wiWorkQueue.wqPow");
    MetafieldId WI_POW_NAME = MovesCompoundField.WI_WQ_SHIFT_POW_NAME;
    /**
     * Despite its name, this path reads the work queue's wqPosLocId field.
     */
    MetafieldId WI_WQ_CARRIER_VISIT_ID = MetafieldIdFactory.valueOf("wiWorkQueue.wqPosLocId");
    MetafieldId WI_WQ_IS_ACTIVE = MetafieldIdFactory.valueOf("wiWorkQueue.wqActive");
    MetafieldId WQ_POW = MovesField.WQ_POW;
    MetafieldId WQ_POW_NAME = MovesCompoundField.WQ_POW_NAME;
    /**
     * The path reaches the point-of-work name through the shift's workshiftOwnerPow relation.
     */
    MetafieldId WORKSHIFT_POW_NAME = MetafieldIdFactory.valueOf("workshiftOwnerPow.powName");

    /**
     * Columns fetched for work instruction rows: key, work queue, move kind and move stage.
     */
    MetafieldIdList WI_QUERY_METAFIELDID_LIST = new MetafieldIdList(MovesField.WI_GKEY, MovesField.WI_WORK_QUEUE,
            MovesField.WI_MOVE_KIND, MovesField.WI_MOVE_STAGE);
    /**
     * Columns fetched for work queue rows: key, name, order and type.
     */
    MetafieldIdList WQ_QUERY_METAFIELDID_LIST = new MetafieldIdList(MovesField.WQ_GKEY, MovesField.WQ_NAME,
            MovesField.WQ_ORDER, MovesField.WQ_TYPE);
    /**
     * Columns fetched for work shift rows, including the owner point-of-work name from
     * WORKSHIFT_POW_NAME above.
     */
    MetafieldIdList WORKSHIFT_QUERY_METAFIELDID_LIST = new MetafieldIdList(ArgoField.WORKSHIFT_PKEY,
            ArgoField.WORKSHIFT_SHIFT_NAME, WORKSHIFT_POW_NAME, ArgoField.WORKSHIFT_START_TIME, ArgoField.WORKSHIFT_VISIT);

    /**
     * The overloads differ only in how the point of work is given and whether a carrier visit id
     * narrows the search.
     */
    WorkQueue findCurrentWorkQueueForPOW(PointOfWork inPOW);

    WorkQueue findCurrentWorkQueueForPOW(PointOfWork inPOW, String inCvId);

    WorkQueue findCurrentWorkQueueForPOW(String inPOWName);

    WorkQueue findCurrentDischWorkQueueForPOW(PointOfWork inPOW);

    WorkQueue findCurrentDischWorkQueueForPOW(PointOfWork inPOW, String inCvId);

    /**
     * The caller supplies the ordering of the returned rows.
     */
    QueryResult findNonCompleteWIsForPOW(PointOfWork inPOW, Ordering inOrdering);

    QueryResult findNonCompleteWIsForPOW(PointOfWork inPOW, Ordering inOrdering, String inCvId);

    QueryResult findNonCompleteWIsForPOW(String inPOWName, Ordering inOrdering);

    /**
     * Returns the query itself rather than its results, so predicates can be added before it is
     * run.
     */
    DomainQuery getRemainingWisQueryForQc();

    DomainQuery getActiveRemainingWisQueryForQc();

    WorkQueue findFirstActiveWorkQueueForPow(PointOfWork inPow, WqTypeEnum inWqType, String inCvId);

    WorkQueue findNextActiveWorkQueueForPOW(WorkQueue inWorkQueue);

    QueryResult findWIsForPOW(String inPOWName, Ordering inOrdering);

    QueryResult findWIsForPOW(PointOfWork inPOW, Ordering inOrdering);

    QueryResult findWQsForPOW(PointOfWork inPOW, Ordering inOrdering);

    QueryResult findActiveWQsForPOW(PointOfWork inPOW, Ordering inOrdering);

    QueryResult findActiveWQsForPOW(PointOfWork inPOW, Ordering inOrdering, WqTypeEnum inWqType, String inCvId);

    QueryResult findWQsForPOW(String inPOWName, Ordering inOrdering);

    QueryResult findActiveWQsForPOW(String inPOWName, Ordering inOrdering);

    /**
     * The array form covers several points of work at once, within one carrier visit.
     */
    QueryResult findAllWQsForPOW(String[] inPOWNames, String inCarrierVisitId, Ordering inOrdering);

    QueryResult findActiveWQsForPOW(String[] inPOWNames, String inCarrierVisitId, Ordering inOrdering);

    QueryResult findAllWQsForCarrierVisit(String inCarrierVisitId, Ordering inOrdering);

    QueryResult findActiveWQsForCarrierVisit(String inCarrierVisitId, Ordering inOrdering);

    QueryResult findWQsForTrainVisit(String inCarrierVisitId, Ordering inOrdering);

    List<String> findPOWNamesForCarrierVisit(String inCarrierVisitId);

    /**
     * Leaves out the points of work that match any of the given work states.
     */
    List<String> findPOWNamesForCarrierVisit(String inCarrierVisitId, WsWorkStateEnum[] inExcludeWorkStates);

    QueryResult findWorkShiftsForCarrierVisit(String inCarrierVisitId);

    QueryResult findCurrentWorkShiftsForCarrierVisit(String inCarrierVisitId);

    /**
     * Takes a filter map, keyed by name, that limits which instructions are returned.
     */
    List<WorkInstruction> findWIsforCrane(Map inCheMap, Serializable inYardGkey, Map<String, Object> inFilterMap);

    List<WorkInstruction> findIncompleteWisForWorkQueue(Long inWqGkey);

    DomainQuery getJobListDomainQuery(PointOfWork inPOW, Map<String, Object> inFilterMap);

    WorkQueue findEarliestActiveWorkQueueForPOW(PointOfWork inPOW);

    boolean isWorkQueueForVesselPow(Serializable inWorkQueueGkey);

    /**
     * Accepts either a gkey or a pkey to identify the instruction and may raise BizViolation.
     */
    WorkInstruction findWorkInstructionByGkeyOrPkey(Serializable inGkey, Serializable inPkey) throws BizViolation;

    WorkQueue findWqByNameAndVesselVisitId(String inWorkQueueName, String inVesselVisitId);
}
