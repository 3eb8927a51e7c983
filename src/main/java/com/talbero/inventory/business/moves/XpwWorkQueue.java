/*
 * Adapts a WorkQueue to IXpeWorkQueueMutator, so callers setting work-queue fields through the
 * interface write straight onto the wrapped queue. Most setters pass their argument through
 * unchanged. A few convert it: the type code maps to WqTypeEnum, the location type and
 * load-sequence pattern go through SparcsInventoryUtils, and a null object order becomes 0. The
 * gkey setter only logs an error, and three other setters do nothing. Apart from the queue
 * reference and a logger, the wrapper holds no state.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.xps.mediators.IXpeWorkQueueMutator;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.SparcsInventoryUtils;

import java.util.Date;

import org.apache.log4j.Logger;

public class XpwWorkQueue implements IXpeWorkQueueMutator {


    /**
     * The queue is kept by reference, so every setter changes this same instance; nothing in this
     * class saves or flushes it.
     */
    public XpwWorkQueue(WorkQueue inWq) {
        _wq = inWq;
    }


    /**
     * Maps 1 to LOAD, 2 to YARD and any other value to DISCH, e.g. 0 or 7 both give DISCH. The ==
     * comparisons unbox inType, so a null argument throws NullPointerException.
     */
    public void setWorkqueueType(Long inType) {
        WqTypeEnum type = WqTypeEnum.DISCH;
        if (inType == 1) {
            type = WqTypeEnum.LOAD;
        }            
        if (inType == 2) {
            type = WqTypeEnum.YARD;
        }
        _wq.setWqType(type);
    }



    public void setWorkqueueCode(String inCode) {
        _wq.setWqCode(inCode);
    }



    public void setWorkqueueName(String inName) {
        _wq.setWqName(inName);
    }



    public void setWorkqueueDeleteReadinessTime(Date inDeleteReadinessTime) {
        _wq.setWqDeleteReadinessTime(inDeleteReadinessTime);
    }



    /**
     * The single-character location type is converted by getN4LocationQualifier with false as its
     * second argument before being stored.
     */
    public void setWorkqueueLocationQualifier(Character inLocType) {
        _wq.setWqPosLocType(SparcsInventoryUtils.getN4LocationQualifier(inLocType, false));
    }

    /**
     * The gkey is never applied to the queue; the call only logs an error with the value, and the
     * queue's gkey stays as it was.
     */
    public void setWorkqueueGkey(Long inGkey) {
        LOGGER.error("setWorkqueueGkey: unexpected invocation, gkey=" + inGkey);
    }

    /**
     * Unlike the gkey, the pkey passed in is stored on the queue.
     */
    public void setWorkqueuePkey(Long inPkey) {
        _wq.setWqPkey(inPkey);
    }

    public void setWorkqueueLocation(String inLocation) {
        _wq.setWqPosLocId(inLocation);
    }

    public void setWorkqueueDeck(String inDeck) {
        _wq.setWqDeck(inDeck);
    }

    public void setWorkqueueRow(String inRow) {
        _wq.setWqRow(inRow);
    }

    public void setWorkqueueDoubleCycleFromSequence(Long inDoubleCycleFromSequence) {
        _wq.setWqDoubleCycleFromSequence(inDoubleCycleFromSequence);
    }

    public void setWorkqueueDoubleCycleToSequence(Long inDoubleCycleToSequence) {
        _wq.setWqDoubleCycleToSequence(inDoubleCycleToSequence);
    }


    /**
     * The companion is stored as a pkey value, not as a reference to another queue object.
     */
    public void setWorkqueueDoubleCycleCompanion(Long inDoubleCycleCompanion) {
        _wq.setWqCycleCompanionPkey(inDoubleCycleCompanion);
    }

    public void setWorkqueueVesselLcg(Long inVesselLcg) {
        _wq.setWqVesselLcg(inVesselLcg);
    }

    public void setWorkqueueMaximumTeuCap(Long inMaximumTeuCap) {
        _wq.setWqMaxTeuCap(inMaximumTeuCap);
    }

    public void setWorkqueuePercentCapToStartPriority(Long inPercentCapToStartPriority) {
        _wq.setWqPercentCapToStartPriority(inPercentCapToStartPriority);
    }

    public void setWorkqueuePenaltyForExceedingPerCap(Long inPenaltyForExceedingPerCap) {
        _wq.setWqPenaltyForExceedingPerCap(inPenaltyForExceedingPerCap);
    }

    public void setWorkqueueNote(String inNote) {
        _wq.setWqNote(inNote);
    }

    public void setWorkqueueComputed20sProjectionCount(Long inComputed20sProjectionCount) {
        _wq.setWqComputed20sProjectionCount(inComputed20sProjectionCount);
    }

    public void setWorkqueueComputed40sProjectionCount(Long inComputed40sProjectionCount) {
        _wq.setWqComputed40sProjectionCount(inComputed40sProjectionCount);
    }

    /**
     * Tandem, dual, standard, twin and quad productivities each go to their own field, and
     * setWorkqueueUseProductivity sets the flag stored beside them.
     */
    public void setWorkqueueTandemProductivity(Long inTandemProductivity) {
        _wq.setWqProductivityTandem(inTandemProductivity);
    }

    public void setWorkqueueDualProductivity(Long inDualProductivity) {
        _wq.setWqProductivityDual(inDualProductivity);

    }

    public void setWorkqueueProductivity(Long inProductivity) {
        _wq.setWqProductivityStd(inProductivity);
    }

    public void setWorkqueueUseProductivity(Boolean inUseProductivity) {
        _wq.setWqUseWqProd(inUseProductivity);
    }

    /**
     * A null order becomes 0.0; otherwise the float is widened to double, e.g. 2.5f is stored as
     * 2.5.
     */
    public void setWorkqueueObjectOrder(Float inObjectOrder) {
        double v = inObjectOrder == null ? 0 : inObjectOrder.doubleValue();
        _wq.setWqOrder(new Double(v));
    }

    public void setWorkqueueTwinProductivity(Long inTwinProductivity) {
        _wq.setWqProductivityTwin(inTwinProductivity);
    }

    public void setWorkqueueQuadProductivity(Long inQuadProductivity) {
        _wq.setWqProductivityQuad(inQuadProductivity);
    }

    public void setWorkqueueTlsWqSortKey(Long inTlsWqSortKey) {
        _wq.setWqTlsSortKey(inTlsWqSortKey);
    }

    public void setWorkqueueTlsWqIdKey(Long inTlsWqIdKey) {
        // No business representation, ignore it.
    }
    
    public void setWorkqueueDriveInstructionUnderwayCount(Long inDriveInstructionUnderwayCount) {
        // No business representation, ignore it.
    }
    
    public void setWorkqueueDriveInstructionPlannedCount(Long inDriveInstructionPlannedCount) {
        // No business representation, ignore it.
    }
    
    public void setWorkqueueAbsBerthCallSlaveId(Long inAbsBerthCallSlaveId) {
        _wq.setWqAbsBerthCallSlaveId(inAbsBerthCallSlaveId);
    }
    
    public void setWorkqueueFission(Long inFission) {
        _wq.setWqFission(inFission);
    }
    
    /**
     * Stored as the pkey of the first related shift.
     */
    public void setWorkqueueFirstRelatedShift(Long inFirstRelatedShift) {
        _wq.setWqFirstRelatedShiftPkey(inFirstRelatedShift);
    }
    
    
    public void setWorkqueueQhasWIsSentToTLS(Boolean inQhasWIsSentToTLS) {
        _wq.setWqhasWisSentToTLS(inQhasWIsSentToTLS);
    }
    
    
    public void setWorkqueueQSaveCompletedMoves(Boolean inQSaveCompletedMoves) {
        _wq.setWqSaveCompletedMoves(inQSaveCompletedMoves);
    }

    public void setWorkqueueQIsBlue(Boolean inQIsBlue) {
        _wq.setWqIsBlue(inQIsBlue);
    }
    
    public void setWorkqueueQPermanent(Boolean inQPermanent) {
        _wq.setWqPermanent(inQPermanent);
    }
    
    public void setWorkqueueQServiceOrderQueue(Boolean inQServiceOrderQueue) {
        _wq.setWqServiceOrderQueue(inQServiceOrderQueue);
    }
    
    public void setWorkqueueQAllowCntr40(Boolean inQAllowCntr40) {
        _wq.setWqAllowCntr40(inQAllowCntr40);
    }
    
    public void setWorkqueueQAllowCntr20(Boolean inQAllowCntr20) {
        _wq.setWqAllowCntr20(inQAllowCntr20);
    }
    
    public void setWorkqueueQManualSequenceMode(Boolean inQManualSequenceMode) {
        _wq.setWqManualSequenceMode(inQManualSequenceMode);
    }
    
    public void setWorkqueueQYardLoadbackQueue(Boolean inQYardLoadbackQueue) {
        _wq.setWqYardLoadbackQueue(inQYardLoadbackQueue);
    }
    
    /**
     * The numeric pattern code is converted by getN4LoadSequence, and the result is what the queue
     * stores.
     */
    public void setWorkqueueWQLoadSequencePattern(Long inWQLoadSequencePattern) {
        _wq.setWqLoadSequencePattern(SparcsInventoryUtils.getN4LoadSequence(inWQLoadSequencePattern));
    }
    
    public void setWorkqueueQIsQLocked(Boolean inQIsQLocked) {
        _wq.setWqIsLocked(inQIsQLocked);
    }

    /**
     * Set once by the constructor and never reassigned. Every setter except the gkey one and the
     * three that do nothing writes through it.
     */
    private WorkQueue _wq;
    
    /**
     * Used only by setWorkqueueGkey to report its call.
     */
    private static final Logger LOGGER = Logger.getLogger(XpwWorkQueue.class);

}
