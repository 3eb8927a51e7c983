package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/** Stand-in for the host framework: writes the WorkExecution fields that the XPS cache hands to the module. */
public interface IXpeWorkExecutionMutator {

  void setWorkexecutionGkey(Long inGkey);

  void setWorkexecutionPkey(Long inPkey);

  void setWorkexecutionYardShiftTarget(Long inYardShiftTarget);

  void setWorkexecutionSetAside(Long inSetAside);

  void setWorkexecutionMessageReference(Long inMessageReference);

  void setWorkexecutionCheDispatchOrder(Long inCheDispatchOrder);

  void setWorkexecutionTruckCheDispatchOrder(Long inTruckCheDispatchOrder);

  void setWorkexecutionCraneLane(Long inCraneLane);

  void setWorkexecutionCraneLaneTier(Long inCraneLaneTier);

  void setWorkexecutionMoveStage(Long inMoveStage);

  void setWorkexecutionConfMoveStage(Long inConfMoveStage);

  void setWorkexecutionIsExecutable(Boolean inIsExecutable);

  void setWorkexecutionIsBeingRehandled(Boolean inIsBeingRehandled);

  void setWorkexecutionIsAscAbortedOnceAlready(Boolean inIsAscAbortedOnceAlready);

  void setWorkexecutionFetchCheId(Long inFetchCheId);

  void setWorkexecutionCarryCheId(Long inCarryCheId);

  void setWorkexecutionPutCheId(Long inPutCheId);

  void setWorkexecutionFetchCheName(String inFetchCheName);

  void setWorkexecutionCarryCheName(String inCarryCheName);

  void setWorkexecutionPutCheName(String inPutCheName);

  void setWorkexecutionHistoryDischargeTime(Date inHistoryDischargeTime);

  void setWorkexecutionHistoryFetchTime(Date inHistoryFetchTime);

  void setWorkexecutionHistoryPutTime(Date inHistoryPutTime);

  void setWorkexecutionHistoryDispatchTime(Date inHistoryDispatchTime);

  void setWorkexecutionHistoryCarryCompleteTime(Date inHistoryCarryCompleteTime);

  void setWorkexecutionCarryCheFetchReadyTime(Date inCarryCheFetchReadyTime);

  void setWorkexecutionCarryChePutReadyTime(Date inCarryChePutReadyTime);

  void setWorkexecutionCarryCheDispatchTime(Date inCarryCheDispatchTime);

  void setWorkexecutionFetchCheDispatchTime(Date inFetchCheDispatchTime);

  void setWorkexecutionPutCheDispatchTime(Date inPutCheDispatchTime);

  void setWorkexecutionCarryCheEstFetchReadyTime(Date inCarryCheEstFetchReadyTime);

  void setWorkexecutionCarryCheEstPutReadyTime(Date inCarryCheEstPutReadyTime);

  void setWorkexecutionHistoryCarryDistance(Long inHistoryCarryDistance);

  void setWorkexecutionHistoryFetchCheDistance(Long inHistoryFetchCheDistance);

  void setWorkexecutionHistoryPutCheDistance(Long inHistoryPutCheDistance);

  void setWorkexecutionHistoryCarryCheDistance(Long inHistoryCarryCheDistance);

  void setWorkexecutionEcStateDispatch(Boolean inEcStateDispatch);

  void setWorkexecutionEcStateItvDispatch(Boolean inEcStateItvDispatch);

  void setWorkexecutionTwinExecutedFetch(Boolean inTwinExecutedFetch);

  void setWorkexecutionTwinExecutedCarry(Boolean inTwinExecutedCarry);

  void setWorkexecutionTwinExecutedPut(Boolean inTwinExecutedPut);

  void setWorkexecutionTandemExecutedFetch(Boolean inTandemExecutedFetch);

  void setWorkexecutionTandemExecutedPut(Boolean inTandemExecutedPut);

  void setWorkexecutionSetFetch(Boolean inSetFetch);

  void setWorkexecutionSetBypass(Boolean inSetBypass);

  void setWorkexecutionSetAutoCheFetch(Boolean inSetBypass);

  void setWorkexecutionNominatedChe(Long inNominatedChe);

  void setWorkexecutionAssignedYardCraneRef(Long inCheRef);

  void setWorkexecutionYardCraneSequence(Long inYardCraneSequence);

  void setWorkexecutionSetCompleteMove(Boolean inSetCompleteMove);

  void setWorkexecutionIsN4ToCompleteMove(Boolean inIsN4ToCompleteMove);

  void setWorkexecutionTZArrivalTime(Date inTZArrivalTime);

  void setWorkexecutionChe(Long inCheId);

  void setWorkexecutionTruckChe(Long inTruckCheId);

  void setWorkexecutionCheWorkAssignmentPkey(Long inCheWorkAssignmentPKey);

  void setWorkexecutionItvWorkAssignmentPkey(Long inItvWorkAssignmentPKey);
}
