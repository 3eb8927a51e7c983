/*
 * Implements the work-instruction accessor with getters that return fixed values instead of stored
 * data. Almost all return null, three Boolean getters return false and one returns true. The class
 * has no fields, so every call gives the same answer in any order. A subclass can override just
 * the getters a case needs and keep these defaults for the rest.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.xps.mediators.IXpeWorkInstructionAccessor;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

public class AbstractMockXpeWorkInstruction implements IXpeWorkInstructionAccessor{
    /**
     * A null gkey and pkey mean the instruction has no identity, so callers must null-check before
     * using them as map keys or in equals.
     */
    @Nullable
    public Long getWorkinstructionGkey() {
        return null;
    }

    public Long getWorkinstructionPkey() {
        return null;
    }

    public Long getWorkinstructionContainerGkey() {
        return null;
    }

    public Long getWorkinstructionContainerPkey() {
        return null;
    }

    public Long getWorkinstructionTbdGkey() {
        return null;
    }

    public Long getWorkinstructionTbdPkey() {
        return null;
    }

    /**
     * The move number is a Double and is null here, so ordering instructions by unboxing it to
     * double throws NullPointerException.
     */
    public Double getWorkinstructionMoveNumber() {
        return null;
    }

    public Long getWorkinstructionTranGkey() {
        return null;
    }

    public Long getWorkinstructionQueueReference() {
        return null;
    }

    public Date getWorkinstructionTimeStamp() {
        return null;
    }

    public Long getWorkinstructionSequence() {
        return null;
    }

    public Long getWorkinstructionRangeReference() {
        return null;
    }

    public Long getWorkinstructionECHold() {
        return null;
    }

    public Long getWorkinstructionIntendedCheId() {
        return null;
    }

    public String getWorkinstructionMoveKind() {
        return null;
    }

    /**
     * The Character location types return null, so switching on them or unboxing them to char
     * throws.
     */
    public Character getWorkinstructionCarrierLocType() {
        return null;
    }

    public String getWorkinstructionCarrierLocId() {
        return null;
    }

    public Character getWorkinstructionLocType() {
        return null;
    }

    public String getWorkinstructionLocId() {
        return null;
    }

    public String getWorkinstructionLocSlot() {
        return null;
    }

    public Long getWorkinstructionLocOrientation() {
        return null;
    }

    public Long getWorkinstructionLocSlotOnCarriage() {
        return null;
    }

    public Long getWorkinstructionPlannerId() {
        return null;
    }

    /**
     * Plan, modify and arrival times are all null, so a caller doing date arithmetic on them needs
     * a null check.
     */
    public Date getWorkinstructionPlanTime() {
        return null;
    }

    public Long getWorkinstructionHistoryPowReference() {
        return null;
    }

    public Long getWorkinstructionTruckVisitReference() {
        return null;
    }

    public Long getWorkinstructionModifierId() {
        return null;
    }

    public Date getWorkinstructionModifiedTime() {
        return null;
    }

    public Date getWorkinstructionTZArrivalTime() {
        return null;
    }

    public Long getWorkinstructionXpsObjectVersion() {
        return null;
    }

    public Long getWorkinstructionCreatedByTool() {
        return null;
    }

    public Date getWorkinstructionEstimatedMoveTime() {
        return null;
    }

    public String getWorkinstructionServiceOrder() {
        return null;
    }

    public Long getWorkinstructionPoolLevel() {
        return null;
    }

    public Long getWorkinstructionHistoryPoolRef() {
        return null;
    }

    public String getWorkinstructionChassisType() {
        return null;
    }

    public String getWorkinstructionOriginalFromQual() {
        return null;
    }

    public String getWorkinstructionAssignedChassId() {
        return null;
    }

    public Character getWorkinstructionDoorDirection() {
        return null;
    }

    public Character getWorkinstructionDeckingRestrict() {
        return null;
    }

    public Character getWorkinstructionTwinWith() {
        return null;
    }

    public Character getWorkinstructionSuspendState() {
        return null;
    }

    public Character getWorkinstructionEcStateFetch() {
        return null;
    }

    /**
     * These Boolean flags return null, not false, so each needs the same null handling before it
     * is unboxed in a condition.
     */
    public Boolean getWorkinstructionEcStateDispatchRequest() {
        return null;
    }

    public Boolean getWorkinstructionEcStateItvDispatchRequest() {
        return null;
    }

    public Boolean getWorkinstructionTwinIntendedFetch() {
        return null;
    }

    public Boolean getWorkinstructionTwinIntendedCarry() {
        return null;
    }

    public Boolean getWorkinstructionTwinIntendedPut() {
        return null;
    }

    public Boolean getWorkinstructionIsLocked() {
        return null;
    }

    public Boolean getWorkinstructionIsConfirmed() {
        return null;
    }

    public Boolean getWorkinstructionIsDefiniteMove() {
        return null;
    }

    public Boolean getWorkinstructionIsIncrementCraneLane() {
        return null;
    }

    public Boolean getWorkinstructionIsBeingDeleted() {
        return null;
    }

    public Boolean getWorkinstructionIsShouldBeSent() {
        return null;
    }

    public Boolean getWorkinstructionIsSequencedByPwp() {
        return null;
    }

    public Boolean getWorkinstructionIsIgnoreGateHold() {
        return null;
    }

    public String getWorkinstructionGateTruckLicense() {
        return null;
    }

    public String getWorkinstructionGateBatNumber() {
        return null;
    }

    public String getWorkinstructionGateDoorDirection() {
        return null;
    }

    public String getWorkinstructionGatePositionOnTruck() {
        return null;
    }

    @Nullable
    public Long getWorkinstructionGateTruckVisitGkey() {
        return null;
    }

    @Nullable
    public Long getWorkinstructionGateTruckTransactionGkey() {
        return null;
    }

    public Boolean getWorkinstructionIsSwappableDelivery() {
        return null;
    }

    public Boolean getWorkinstructionIsN4PickedQueue() {
        return null;
    }

    @Nullable
    public Long getWorkinstructionGateTranSeq() {
        return null;
    }

    /**
     * Returns false rather than null, so unlike most Boolean getters in this class, unboxing it
     * does not throw.
     */
    public Boolean getWorkinstructionIsWaterSide(){
        return false;
    }

    /**
     * Tandem-with-next and tandem-with-previous both return false, so the instruction reports no
     * tandem partner on either side.
     */
    public Boolean getWorkinstructionIsTandemWithNext(){
        return false;
    }

    public Boolean getWorkinstructionIsTandemWithPrevious(){
        return false;
    }

    public String getWorkinstructionYardMoveFilter(){
        return null;
    }

    public Long getWorkinstructionActualSequence(){
        return null;
    }

    public Long getWorkinstructionActualVesselTwin(){
        return null;
    }

    public Long getWorkinstructionHistoryStartDistance() {
        return null;
    }

    public Long getWorkinstructionHistoryCarryDistance() {
        return null;
    }

    public Boolean getWorkinstructionIsStrictLoad() {
        return null;
    }

    public Long getWorkinstructionNominatedChe(){
        return null;
    }

    public Long getWorkinstructionConfMoveStage() {
        return null;
    }

    public Long getWorkinstructionEmtTimeHorizonMin() {
        return null;
    }

    public Boolean getWorkinstructionCanPair() {
        return null;
    }

    public String getWorkinstructionPairWith() {
        return null;
    }

    /**
     * The only getter that returns true, so by default an instruction reports itself
     * BIM-swappable; a subclass must override it to report false.
     */
    public Boolean getWorkinstructionIsBIMSwappable() {
        return true;
    }

    public Boolean getWorkinstructionHasActiveAlarm(){
        return null;
    }

    public Long getWorkinstructionAssignedYardCraneRef() {
        return null;
    }

    public Long getWorkinstructionYardCraneSequence() {
        return null;
    }

    /**
     * Like most getters in the class, the twist-lock type is null, so a caller needs its own
     * default for a missing value.
     */
    public Long getWorkinstructionTwistLockType() {
        return null;
    }
}
