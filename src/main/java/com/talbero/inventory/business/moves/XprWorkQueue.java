/*
 * Wraps a single WorkQueue entity so the XPE can read it through IXpeWorkQueueAccessor. The entity
 * is stored once by the constructor, and every getter then reads it on demand, so later changes to
 * the entity show up on the next call. Most getters return the entity field unchanged. A few
 * convert it: the order is narrowed to Float, the queue type becomes a numeric code, the first
 * shift becomes its pkey, and location type and load pattern go through SparcsInventoryUtils. The
 * TLS id key is a fixed zero.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.xps.mediators.IXpeWorkQueueAccessor;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.SparcsInventoryUtils;

import java.util.Date;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides an implementation of the "as-used" interface for the
 * WorkQueueEntity as required by the XPE.
 * 
 *  @see WorkQueue
 */
public class XprWorkQueue implements IXpeWorkQueueAccessor
{
    // - Constants ---------------------------------------------------------
    
    /** An instance of the Logger class */
    private static final Logger LOGGER = Logger.getLogger(XprWorkQueue.class);
    
    // - Private data members ----------------------------------------------
    
    /** The Work queue database object. */
    private WorkQueue _wq;
    
    // - Constructor -------------------------------------------------------
    
    /**
     * Constructs an instance of the interface implementation using the
     * entity WorkQueue.
     *
     * @param inWq an instance of the WorkQueue entity class.
     */
    public XprWorkQueue(WorkQueue inWq)
    {
        // The constructor keeps this reference without a null check, and every getter dereferences
        // it, so callers must pass a non-null queue.
        _wq = inWq;
    }
    
    // - Interface Methods -------------------------------------------------
    
    public Long getWorkqueueGkey() {
        return _wq.getWqGkey();
    }
    
    public Long getWorkqueuePkey() {
        return _wq.getWqPkey();
    }
    
    /**
     * Fetches the WorkQueue Order field.
     *
     * @return the modelled value or null
     */
    public @Nullable Float getWorkqueueObjectOrder() {
        // A null order stays null; otherwise the Double is narrowed to the nearest Float, so
        // values needing more than float precision come back rounded.
        Double wqOrder = _wq.getWqOrder();
        return wqOrder == null ? null : new Float(wqOrder);
    }
    
    public Long getWorkqueueType()
    {
        // Maps the queue type to a numeric code: DISCH gives 0, LOAD gives 1, and every other type
        // keeps the default 2. For example, a queue that is neither discharge nor load is reported
        // as 2.
        Long qType = Long.valueOf(2L); 
        WqTypeEnum type = _wq.getWqType();
        // equals is called on the entity's type, so getWqType must not return null here, or this
        // throws NullPointerException.
        if (type.equals(WqTypeEnum.DISCH)) {
            qType = Long.valueOf(0L);
        }
        else if (type.equals(WqTypeEnum.LOAD)) {
            qType = Long.valueOf(1L);
        }
        
        return qType;
    }
    
    public Long getWorkqueueFission() {
        return _wq.getWqFission();
    }
    
    public Long getWorkqueueFirstRelatedShift()
    {
        // Returns the related shift's pkey rather than the shift object; with no first shift, the
        // result is null.
        WorkShift shift = _wq.getWqFirstRelatedShift();
        return shift == null ? null : shift.getWorkshiftPkey();
    }
    
    public Character getWorkqueueLocationQualifier()
    {
        // The entity's location type enum is turned into the single XPS qualifier character by the
        // shared utility, the same conversion the work instruction accessor uses for its own
        // location types.
        return SparcsInventoryUtils.getXpsLocationQualifier(_wq.getWqPosLocType());
    }
    
    public String getWorkqueueLocation() {
        return _wq.getWqPosLocId();
    }
    
    public String getWorkqueueCode() {
        return _wq.getWqCode();
    }
    
    public String getWorkqueueDeck() {
        return _wq.getWqDeck();
    }
    
    public String getWorkqueueRow() {
        return _wq.getWqRow();
    }
    
    public String getWorkqueueName() {
        return _wq.getWqName();
    }
    
    public Date getWorkqueueDeleteReadinessTime() {
        return _wq.getWqDeleteReadinessTime();
    }
    
    public Long getWorkqueueDoubleCycleFromSequence() {
        return _wq.getWqDoubleCycleFromSequence();
    }
    
    public String getWorkqueueNote() {
        return _wq.getWqNote();
    }
    
    public Long getWorkqueueComputed20sProjectionCount() {
        return _wq.getWqComputed20sProjectionCount();
    }
    
    public Long getWorkqueueComputed40sProjectionCount() {
        return _wq.getWqComputed40sProjectionCount(); 
    }
    
    public Long getWorkqueueVesselLcg() {
        return _wq.getWqVesselLcg();
    }
    
    public Long getWorkqueueDoubleCycleToSequence() {
        return _wq.getWqDoubleCycleToSequence();
    }
    
    public @Nullable Long getWorkqueueDoubleCycleCompanion() {
        // The companion queue is exposed by its pkey, which may be null when no double-cycle
        // companion is set.
        return _wq.getWqCycleCompanionPkey();
    }
    
    public Boolean getWorkqueueUseProductivity() {
        return _wq.getWqUseWqProd();
    }
    
    public Long getWorkqueueProductivity() {
        return _wq.getWqProductivityStd();
    }
    
    public Long getWorkqueueDualProductivity() {
        return _wq.getWqProductivityDual();
    }
    
    public @Nullable Long getWorkqueueAbsBerthCallSlaveId() {
        return _wq.getWqAbsBerthCallSlaveId();
    }
    
    public Long getWorkqueueMaximumTeuCap() {
        return _wq.getWqMaxTeuCap();
    }
    
    public Long getWorkqueuePercentCapToStartPriority() {
        return _wq.getWqPercentCapToStartPriority();
    }
    
    public Long getWorkqueuePenaltyForExceedingPerCap() {
        return _wq.getWqPenaltyForExceedingPerCap();
    }
    
    public Long getWorkqueueTwinProductivity() {
        return _wq.getWqProductivityTwin();
    }
    
    public Long getWorkqueueTlsWqSortKey() {
        return _wq.getWqTlsSortKey();
    }
    
    /**
     *  Not modelled; always returns zero.
     */
    public Long getWorkqueueTlsWqIdKey() {
        // The value is not read from the entity, so every queue reports an id key of zero
        // regardless of its state.
        return new Long(0);
    }
    
    public Boolean getWorkqueueQhasWIsSentToTLS() {
        return _wq.getWqhasWisSentToTLS();
    }
    
    public Boolean getWorkqueueQSaveCompletedMoves() {
        return _wq.getWqSaveCompletedMoves();
    }
    
    public Boolean getWorkqueueQIsBlue() {
        return _wq.getWqIsBlue();
    }
    
    public Boolean getWorkqueueQPermanent() {
        return _wq.getWqPermanent();
    }
    
    public Boolean getWorkqueueQServiceOrderQueue() {
        return _wq.getWqServiceOrderQueue();
    }
    
    public Boolean getWorkqueueQAllowCntr40() {
        return _wq.getWqAllowCntr40();
    }
    
    public Boolean getWorkqueueQAllowCntr20() {
        return _wq.getWqAllowCntr20();
    }
    
    public Boolean getWorkqueueQManualSequenceMode() {
        return _wq.getWqManualSequenceMode();
    }
    
    public Boolean getWorkqueueQYardLoadbackQueue() {
        return _wq.getWqYardLoadbackQueue();
    }
    
    public Boolean getWorkqueueQIsQLocked() {
        return _wq.getWqIsLocked();
    }
    
    public Long getWorkqueueWQLoadSequencePattern() {
        // The load sequence pattern is converted to the XPS numeric code by SparcsInventoryUtils
        // rather than passed through.
        return SparcsInventoryUtils.getXpsLoadPattern(_wq.getWqLoadSequencePattern());
    }
    
    public Long getWorkqueueTandemProductivity() {
        return _wq.getWqProductivityTandem();
    }
    
    public Long getWorkqueueQuadProductivity() {
        return _wq.getWqProductivityQuad();
    }
       
    public Long getWorkqueueDriveInstructionPlannedCount() {
    	return _wq.getWqDriveInstructionPlannedCount();	
    }

    public Long getWorkqueueDriveInstructionUnderwayCount() { 
    	return _wq.getWqDriveInstructionUnderwayCount();
    }    
    }
