package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.WsWorkStateEnum;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.framework.portal.Ordering;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.util.BizViolation;
import com.talbero.inventory.business.atoms.WqTypeEnum;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IWorkFinder {

    WorkQueue findCurrentWorkQueueForPOW(PointOfWork inPOW);

    WorkQueue findCurrentWorkQueueForPOW(PointOfWork inPOW, String inCvId);

    WorkQueue findCurrentWorkQueueForPOW(String inPOWName);

    WorkQueue findCurrentDischWorkQueueForPOW(PointOfWork inPOW);

    WorkQueue findCurrentDischWorkQueueForPOW(PointOfWork inPOW, String inCvId);

    QueryResult findNonCompleteWIsForPOW(PointOfWork inPOW, Ordering inOrdering);

    QueryResult findNonCompleteWIsForPOW(PointOfWork inPOW, Ordering inOrdering, String inCvId);

    QueryResult findNonCompleteWIsForPOW(String inPOWName, Ordering inOrdering);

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

    QueryResult findAllWQsForPOW(String[] inPOWNames, String inCarrierVisitId, Ordering inOrdering);

    QueryResult findActiveWQsForPOW(String[] inPOWNames, String inCarrierVisitId, Ordering inOrdering);

    QueryResult findAllWQsForCarrierVisit(String inCarrierVisitId, Ordering inOrdering);

    QueryResult findActiveWQsForCarrierVisit(String inCarrierVisitId, Ordering inOrdering);

    QueryResult findWQsForTrainVisit(String inCarrierVisitId, Ordering inOrdering);

    List<String> findPOWNamesForCarrierVisit(String inCarrierVisitId);

    List<String> findPOWNamesForCarrierVisit(String inCarrierVisitId, WsWorkStateEnum[] inExcludeWorkStates);

    QueryResult findWorkShiftsForCarrierVisit(String inCarrierVisitId);

    QueryResult findCurrentWorkShiftsForCarrierVisit(String inCarrierVisitId);

    List<WorkInstruction> findWIsforCrane(Map inCheMap, Serializable inYardGkey, Map<String, Object> inFilterMap);

    List<WorkInstruction> findIncompleteWisForWorkQueue(Long inWqGkey);

    DomainQuery getJobListDomainQuery(PointOfWork inPOW, Map<String, Object> inFilterMap);

    WorkQueue findEarliestActiveWorkQueueForPOW(PointOfWork inPOW);

    boolean isWorkQueueForVesselPow(Serializable inWorkQueueGkey);

    WorkInstruction findWorkInstructionByGkeyOrPkey(Serializable inGkey, Serializable inPkey) throws BizViolation;

    WorkQueue findWqByNameAndVesselVisitId(String inWorkQueueName, String inVesselVisitId);
}
