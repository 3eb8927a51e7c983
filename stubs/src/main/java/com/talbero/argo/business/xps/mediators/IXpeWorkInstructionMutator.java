package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/** Stand-in for the host framework: writes the WorkInstruction fields that the XPS cache hands to the module. */
public interface IXpeWorkInstructionMutator {

  void setWorkinstructionGkey(Long inGkey);

  void setWorkinstructionPkey(Long inPkey);

  void setWorkinstructionContainerGkey(Long inContainerGkey);

  void setWorkinstructionContainerPkey(Long inContainerPkey);

  void setWorkinstructionTbdGkey(Long inTbdUnitGkey);

  void setWorkinstructionTbdPkey(Long inTbdUnitPkey);

  void setWorkinstructionMoveNumber(Double inMoveNumber);

  void setWorkinstructionTranGkey(Long inTranGkey);

  void setWorkinstructionQueueReference(Long inWqPkey);

  void setWorkinstructionTimeStamp(Date inTimeStamp);

  void setWorkinstructionSequence(Long inSequence);

  void setWorkinstructionRangeReference(Long inRangeReference);

  void setWorkinstructionECHold(Long inECHold);

  void setWorkinstructionIntendedCheId(Long inIntendedCheId);

  void setWorkinstructionMoveKind(String inMoveKind);

  void setWorkinstructionCarrierLocType(Character inCarrierLocType);

  void setWorkinstructionCarrierLocId(String inCarrierLocId);

  void setWorkinstructionLocType(Character inLocType);

  void setWorkinstructionLocId(String inLocId);

  void setWorkinstructionLocSlot(String inLocSlot);

  void setWorkinstructionLocOrientation(Long inDoorDirection);

  void setWorkinstructionLocSlotOnCarriage(Long inLocSlotOnCarriage);

  void setWorkinstructionPlannerId(Long inPlannerId);

  void setWorkinstructionPlanTime(Date inPlanTime);

  void setWorkinstructionHistoryPowReference(Long inHistoryPowReference);

  void setWorkinstructionTruckVisitReference(Long inTruckVisitReference);

  void setWorkinstructionModifierId(Long inModifierId);

  void setWorkinstructionModifiedTime(Date inModifiedTime);

  void setWorkinstructionTZArrivalTime(Date inTZArrivalTime);

  void setWorkinstructionXpsObjectVersion(Long inXpsObjectVersion);

  void setWorkinstructionCreatedByTool(Long inCreatedByTool);

  void setWorkinstructionEstimatedMoveTime(Date inEstimatedMoveTime);

  void setWorkinstructionServiceOrder(String inServiceOrder);

  void setWorkinstructionPoolLevel(Long inPoolLevel);

  void setWorkinstructionHistoryPoolRef(Long inHistoryPoolRef);

  void setWorkinstructionChassisType(String inChassisType);

  void setWorkinstructionOriginalFromQual(String inOriginalFromQual);

  void setWorkinstructionAssignedChassId(String inAssignedChassId);

  void setWorkinstructionDoorDirection(Long inDoorDirection);

  void setWorkinstructionDeckingRestrict(Character inDeckingRestrict);

  void setWorkinstructionTwinWith(Character inTwinWith);

  void setWorkinstructionSuspendState(Character inSuspendState);

  void setWorkinstructionEcStateFetch(Character inEcStateFetch);

  void setWorkinstructionEcStateDispatchRequest(Boolean inEcStateDispatch);

  void setWorkinstructionEcStateItvDispatchRequest(Boolean inEcStateItvDispatch);

  void setWorkinstructionTwinIntendedFetch(Boolean inTwinIntendedFetch);

  void setWorkinstructionTwinIntendedCarry(Boolean inTwinIntendedCarry);

  void setWorkinstructionTwinIntendedPut(Boolean inTwinIntendedPut);

  void setWorkinstructionIsLocked(Boolean inIsLocked);

  void setWorkinstructionIsConfirmed(Boolean inIsConfirmed);

  void setWorkinstructionIsDefiniteMove(Boolean inIsDefiniteMove);

  void setWorkinstructionIsIncrementCraneLane(Boolean inIsIncrementCraneLane);

  void setWorkinstructionIsBeingDeleted(Boolean inIsBeingDeleted);

  void setWorkinstructionIsShouldBeSent(Boolean inIsShouldBeSent);

  void setWorkinstructionIsSequencedByPwp(Boolean inIsSequencedByPwp);

  void setWorkinstructionIsIgnoreGateHold(Boolean inIsIgnoreGateHold);

  void setWorkinstructionGateTruckLicense(String inGateTruckLicense);

  void setWorkinstructionGateBatNumber(String inGateBatNumber);

  void setWorkinstructionGateDoorDirection(String inGateDoorDirection);

  void setWorkinstructionGatePositionOnTruck(String inGatePositionOnTruck);

  void setWorkinstructionGateTruckVisitGkey(Long inGateTruckVisitGkey);

  void setWorkinstructionIsSwappableDelivery(Boolean inIsSwappable);

  void setWorkinstructionIsN4PickedQueue(Boolean inIsN4SpecifiedQueue);

  void setWorkinstructionGateTruckTransactionGkey(Long inGateTruckTransactionGkey);

  void setWorkinstructionGateTranSeq(Long inGateTranSeq);

  void setWorkinstructionIsWaterSide(Boolean inIsWaterSide);

  void setWorkinstructionIsTandemWithNext(Boolean inIsTandemWithNext);

  void setWorkinstructionIsTandemWithPrevious(Boolean inIsTandemWithPrevious);

  void setWorkinstructionYardMoveFilter(String inYardMoveFilter);

  void setWorkinstructionEmtTimeHorizonMin(Long inEmtTimeHorizon);

  void setWorkinstructionCanPair(Boolean inCanPair);

  void setWorkinstructionPairWith(String inPairWith);

  void setWorkinstructionIsBIMSwappable(Boolean inIsBIMSwappable);

  void setWorkinstructionHasActiveAlarm(Boolean inHasActiveAlarm);

  void setWorkinstructionAssignedYardCraneRef(Long inAssignedYardCraneRef);

  void setWorkinstructionYardCraneSequence(Long inYardCraneSequence);

  void setWorkinstructionActualSequence(Long inActualSequence);

  void setWorkinstructionActualVesselTwin(Long inActualTwinRef);

  void setWorkinstructionHistoryStartDistance(Long inHistoryStartDistance);

  void setWorkinstructionHistoryCarryDistance(Long inHistoryCarryDistance);

  void setWorkinstructionIsStrictLoad(Boolean inIsStrictLoad);

  void setWorkinstructionNominatedChe(Long inNominatedChe);

  void setWorkinstructionConfMoveStage(Long inConfMoveStage);

  void setWorkinstructionTwistLockType(Long inTwistLockType);

  /** Called when all the fields of an update are set. */
  void finishUpdate();
}
