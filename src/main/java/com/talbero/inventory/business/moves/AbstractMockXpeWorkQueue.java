/*
 * Implements the work-queue accessor with getters that return null for every field, so an instance
 * exposes a queue with no data at all. It holds no state. A subclass overrides the getters it
 * needs and inherits null for the rest.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.xps.mediators.IXpeWorkQueueAccessor;

import java.util.Date;

public class AbstractMockXpeWorkQueue implements IXpeWorkQueueAccessor {

    public Long getWorkqueueGkey() {
        return null;
    }

    public Long getWorkqueuePkey() {
        return null;
    }

    /**
     * The object order is a Float and is null here, so sorting queues by unboxing it throws
     * NullPointerException.
     */
    public Float getWorkqueueObjectOrder() {
        return null;
    }

    public Long getWorkqueueType() {
        return null;
    }

    public Long getWorkqueueFission() {
        return null;
    }

    public Long getWorkqueueFirstRelatedShift() {
        return null;
    }

    public Character getWorkqueueLocationQualifier() {
        return null;
    }

    public String getWorkqueueLocation() {
        return null;
    }

    public String getWorkqueueCode() {
        return null;
    }

    public String getWorkqueueDeck() {
        return null;
    }

    public String getWorkqueueRow() {
        return null;
    }

    public String getWorkqueueName() {
        return null;
    }

    public Date getWorkqueueDeleteReadinessTime() {
        return null;
    }

    public Long getWorkqueueDoubleCycleFromSequence() {
        return null;
    }

    public String getWorkqueueNote() {
        return null;
    }

    /**
     * The projection counts are null rather than 0, so adding them up needs a null check or a
     * default.
     */
    public Long getWorkqueueComputed20sProjectionCount() {
        return null;
    }

    public Long getWorkqueueComputed40sProjectionCount() {
        return null;
    }

    public Long getWorkqueueVesselLcg() {
        return null;
    }

    public Long getWorkqueueDoubleCycleToSequence() {
        return null;
    }

    public Long getWorkqueueDoubleCycleCompanion() {
        return null;
    }

    /**
     * Every Boolean queue flag returns null, so an unboxing test such as if
     * (getWorkqueueQIsBlue()) throws NullPointerException.
     */
    public Boolean getWorkqueueUseProductivity() {
        return null;
    }

    /**
     * Every productivity getter, including the dual, twin, tandem and quad ones, returns null, so
     * rate arithmetic on them must default missing values.
     */
    public Long getWorkqueueProductivity() {
        return null;
    }

    public Long getWorkqueueDualProductivity() {
        return null;
    }

    public Long getWorkqueueAbsBerthCallSlaveId() {
        return null;
    }

    public Long getWorkqueueMaximumTeuCap() {
        return null;
    }

    public Long getWorkqueuePercentCapToStartPriority() {
        return null;
    }

    public Long getWorkqueuePenaltyForExceedingPerCap() {
        return null;
    }

    public Long getWorkqueueTwinProductivity() {
        return null;
    }

    public Long getWorkqueueTlsWqSortKey() {
        return null;
    }

    public Long getWorkqueueTlsWqIdKey() {
        return null;
    }

    public Boolean getWorkqueueQhasWIsSentToTLS() {
        return null;
    }

    public Boolean getWorkqueueQSaveCompletedMoves() {
        return null;
    }

    public Boolean getWorkqueueQIsBlue() {
        return null;
    }

    public Boolean getWorkqueueQPermanent() {
        return null;
    }

    public Boolean getWorkqueueQServiceOrderQueue() {
        return null;
    }

    public Boolean getWorkqueueQAllowCntr40() {
        return null;
    }

    public Boolean getWorkqueueQAllowCntr20() {
        return null;
    }

    public Boolean getWorkqueueQManualSequenceMode() {
        return null;
    }

    public Boolean getWorkqueueQYardLoadbackQueue() {
        return null;
    }

    public Long getWorkqueueTandemProductivity() {
        return null;
    }

    public Long getWorkqueueQuadProductivity() {
        return null;
    }

    public Long getWorkqueueDriveInstructionPlannedCount() {
        return null;
    }

    public Long getWorkqueueDriveInstructionUnderwayCount() {
        return null;
    }

    public Boolean getWorkqueueQIsQLocked() {
        return null;
    }

    /**
     * The load sequence pattern is null as well, so no pattern is reported for the queue.
     */
    public Long getWorkqueueWQLoadSequencePattern() {
        return null;
    }
}
