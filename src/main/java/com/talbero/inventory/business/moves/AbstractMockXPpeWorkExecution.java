/*
 * Implements the work-execution accessor with getters that return fixed nulls instead of reading
 * stored data, so an instance describes an execution with no known fields. The class keeps no
 * fields or state, so calls can come in any order and always give the same answer. A subclass can
 * override only the getters a case needs and inherit null for every other one.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.xps.mediators.IXpeWorkExecutionAccessor;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * The class is concrete despite its name, so it can be created directly as well as subclassed.
 */
public class AbstractMockXPpeWorkExecution implements IXpeWorkExecutionAccessor {
    /**
     * Both identity keys come back null, so a caller must null-check before comparing them;
     * calling equals on a null Long throws NullPointerException.
     */
    @Nullable
    public Long getWorkexecutionGkey() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionPkey() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionYardShiftTarget() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionSetAside() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionMessageReference() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionCheDispatchOrder() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionTruckCheDispatchOrder() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionCraneLane() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionMoveStage() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionConfMoveStage() {
        return null;
    }

    /**
     * Boolean flags return null rather than false, so an unboxing test such as if
     * (getWorkexecutionIsExecutable()) throws NullPointerException; Boolean.TRUE.equals(...)
     * treats null as false instead.
     */
    @Nullable
    public Boolean getWorkexecutionIsExecutable() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionIsBeingRehandled() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionIsAscAbortedOnceAlready() {
        return null;
    }

    /**
     * Each CHE id and CHE name getter returns null, so no fetch, carry or put machine is reported
     * for the execution.
     */
    @Nullable
    public Long getWorkexecutionFetchCheId() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionCarryCheId() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionPutCheId() {
        return null;
    }

    @Nullable
    public String getWorkexecutionFetchCheName() {
        return null;
    }

    @Nullable
    public String getWorkexecutionCarryCheName() {
        return null;
    }

    @Nullable
    public String getWorkexecutionPutCheName() {
        return null;
    }

    /**
     * Every timestamp here is null, so code that calls getTime() or compares these dates must
     * check for null first.
     */
    @Nullable
    public Date getWorkexecutionHistoryDischargeTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionHistoryFetchTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionHistoryPutTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionHistoryDispatchTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionHistoryCarryCompleteTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionCarryCheFetchReadyTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionCarryChePutReadyTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionCarryCheDispatchTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionFetchCheDispatchTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionPutCheDispatchTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionCarryCheEstFetchReadyTime() {
        return null;
    }

    @Nullable
    public Date getWorkexecutionCarryCheEstPutReadyTime() {
        return null;
    }

    /**
     * Distances come back null, not zero, so summing them with unboxing throws unless each value
     * is checked or defaulted to 0.
     */
    @Nullable
    public Long getWorkexecutionHistoryCarryDistance() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionHistoryFetchCheDistance() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionHistoryPutCheDistance() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionHistoryCarryCheDistance() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionEcStateDispatch() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionEcStateItvDispatch() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionTwinExecutedFetch() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionTwinExecutedCarry() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionTwinExecutedPut() {
        return null;
    }

    /**
     * The rehandle count is null rather than 0, so a caller cannot tell "never rehandled" from
     * "unknown" without its own default.
     */
    @Nullable
    public Long getWorkexecutionHistoryRehandleCount() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionChe() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionTruckChe() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionCheWorkAssignmentPkey() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionItvWorkAssignmentPkey() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionCraneLaneTier() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionTandemExecutedFetch() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionTandemExecutedPut() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionSetFetch() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionSetBypass() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionSetSystemBypass() {
        return null;
    }

    @Nullable
    public Boolean getWorkexecutionSetAutoCheFetch() {
        return null;
    }

    @Nullable
    public Long getWorkexecutionNominatedChe() {
        return null;
    }

    @Override
    public Boolean getWorkexecutionSetCompleteMove() {
        return null;
    }

    @Override
    public Boolean getWorkexecutionIsN4ToCompleteMove() {
        return null;
    }

    @Override
    public Date getWorkexecutionTZArrivalTime() {
        return null;
    }

    @Override
    public Long getWorkexecutionAssignedYardCraneRef() {
        return null;
    }

    @Override
    public Long getWorkexecutionYardCraneSequence() {
        return null;
    }
}
