package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/** Stand-in for the host framework: reads the WorkExecution fields that the XPS cache takes from the module. */
public interface IXpeWorkExecutionAccessor {

  Boolean getWorkexecutionSetCompleteMove();

  Boolean getWorkexecutionIsN4ToCompleteMove();

  Date getWorkexecutionTZArrivalTime();

  Long getWorkexecutionAssignedYardCraneRef();

  Long getWorkexecutionYardCraneSequence();

  Long getWorkexecutionGkey();

  Long getWorkexecutionPkey();

  Long getWorkexecutionYardShiftTarget();

  Long getWorkexecutionSetAside();

  Long getWorkexecutionMessageReference();

  Long getWorkexecutionCheDispatchOrder();

  Long getWorkexecutionTruckCheDispatchOrder();

  Long getWorkexecutionCraneLane();

  Long getWorkexecutionCraneLaneTier();

  Long getWorkexecutionMoveStage();

  Long getWorkexecutionConfMoveStage();

  Boolean getWorkexecutionIsExecutable();

  Boolean getWorkexecutionIsBeingRehandled();

  Boolean getWorkexecutionIsAscAbortedOnceAlready();

  Long getWorkexecutionFetchCheId();

  Long getWorkexecutionCarryCheId();

  Long getWorkexecutionPutCheId();

  String getWorkexecutionFetchCheName();

  String getWorkexecutionCarryCheName();

  String getWorkexecutionPutCheName();

  Date getWorkexecutionHistoryDischargeTime();

  Date getWorkexecutionHistoryFetchTime();

  Date getWorkexecutionHistoryPutTime();

  Date getWorkexecutionHistoryDispatchTime();

  Date getWorkexecutionHistoryCarryCompleteTime();

  Date getWorkexecutionCarryCheFetchReadyTime();

  Date getWorkexecutionCarryChePutReadyTime();

  Date getWorkexecutionCarryCheDispatchTime();

  Date getWorkexecutionFetchCheDispatchTime();

  Date getWorkexecutionPutCheDispatchTime();

  Date getWorkexecutionCarryCheEstFetchReadyTime();

  Date getWorkexecutionCarryCheEstPutReadyTime();

  Long getWorkexecutionHistoryCarryDistance();

  Long getWorkexecutionHistoryFetchCheDistance();

  Long getWorkexecutionHistoryPutCheDistance();

  Long getWorkexecutionHistoryCarryCheDistance();

  Boolean getWorkexecutionEcStateDispatch();

  Boolean getWorkexecutionEcStateItvDispatch();

  Boolean getWorkexecutionTwinExecutedFetch();

  Boolean getWorkexecutionTwinExecutedCarry();

  Boolean getWorkexecutionTwinExecutedPut();

  Boolean getWorkexecutionTandemExecutedFetch();

  Boolean getWorkexecutionTandemExecutedPut();

  Boolean getWorkexecutionSetFetch();

  Boolean getWorkexecutionSetBypass();

  Boolean getWorkexecutionSetAutoCheFetch();

  Long getWorkexecutionNominatedChe();

  Boolean getWorkexecutionSetSystemBypass();

  Long getWorkexecutionHistoryRehandleCount();

  Long getWorkexecutionChe();

  Long getWorkexecutionTruckChe();

  Long getWorkexecutionCheWorkAssignmentPkey();

  Long getWorkexecutionItvWorkAssignmentPkey();
}
