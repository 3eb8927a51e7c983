/*
 * Holds the persistent state of a work queue as private fields with plain getters and setters that
 * do no checks, conversion or defaulting, so every field starts out null. getPrimaryKey exposes
 * the gkey as the entity's identity. Two fields come as a pair of a reference and its pkey number,
 * the first related shift and the point of work, and the setters here update only one half;
 * WorkQueue's update and reload methods keep the halves in step. Lookups, instruction ordering and
 * shift selection are done by the WorkQueue subclass.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of WorkQueue; behaviour lives in the subclass.
 */
public abstract class WorkQueueHbr extends HibernatingEntity implements Serializable {

    /**
     * Entity identity returned by getPrimaryKey. While it is null, WorkQueue treats the queue as
     * having no instructions to load.
     */
    private Long wqGkey;
    /**
     * Separate number from the gkey, matched by findByPkey and findOrCreateWorkQueue. A queue
     * created from a pkey also takes its decimal text as its name.
     */
    private Long wqPkey;
    /**
     * WorkQueue.create sets this to YARD for every queue it builds.
     */
    private WqTypeEnum wqType;
    /**
     * Key of the name lookups; when several queues share a name in the searched scope, the first
     * row returned wins.
     */
    private String wqName;
    private String wqCode;
    /**
     * Lookups filter on this yard's gkey. It stays null when a queue is created without a yard
     * key.
     */
    private Yard wqYard;
    /**
     * Together with wqPosLocId, locates the carrier visit in getOwnerFromLocation; a YARD type, or
     * either field being null, gives no owner.
     */
    private LocTypeEnum wqPosLocType;
    private String wqPosLocId;
    private String wqDeck;
    private String wqRow;
    private String wqNote;
    private Double wqOrder;
    private Date wqDeleteReadinessTime;
    /**
     * WorkQueue.setActive stamps this with the current time, whereas setWqActive leaves it alone.
     */
    private Date wqLastActivationChange;
    private Long wqDoubleCycleFromSequence;
    private Long wqDoubleCycleToSequence;
    private Long wqCycleCompanionPkey;
    private Long wqVesselLcg;
    private Long wqMaxTeuCap;
    private Long wqPercentCapToStartPriority;
    private Long wqPenaltyForExceedingPerCap;
    private Long wqComputed20sProjectionCount;
    private Long wqComputed40sProjectionCount;
    private Long wqProductivityStd;
    private Long wqProductivityDual;
    private Long wqProductivityTwin;
    private Long wqProductivityTandem;
    private Long wqProductivityQuad;
    private Boolean wqUseWqProd;
    /**
     * setCallSlaveFromTlsSortKey copies this into wqAbsBerthCallSlaveId when that field is still
     * null.
     */
    private Long wqTlsSortKey;
    private Long wqAbsBerthCallSlaveId;
    private Long wqFission;
    /**
     * Number form of wqFirstRelatedShift. updateWqFirstRelatedShift sets both, and
     * setFirstShiftFromFirstShiftPkey rebuilds the reference from this number.
     */
    private Long wqFirstRelatedShiftPkey;
    /**
     * Head of the shift chain walked by getEffectiveWorkShift. Its owner's point of work outranks
     * wqPow in getWqPowViaWorkShift.
     */
    private WorkShift wqFirstRelatedShift;
    /**
     * Number form of wqPow. updateWqPow sets both, and obsoleteSetPowFromPowPkey rebuilds the
     * reference from this number.
     */
    private Long wqPowPkey;
    private PointOfWork wqPow;
    private Boolean wqhasWisSentToTLS;
    private Boolean wqSaveCompletedMoves;
    /**
     * WorkQueue.create sets this and wqPermanent to FALSE; on a queue built any other way they
     * stay null until set.
     */
    private Boolean wqIsBlue;
    private Boolean wqPermanent;
    private Boolean wqServiceOrderQueue;
    private Boolean wqAllowCntr40;
    private Boolean wqAllowCntr20;
    private Boolean wqManualSequenceMode;
    private Boolean wqYardLoadbackQueue;
    private Boolean wqIsLocked;
    private Long wqLoadSequencePattern;
    private Long wqDriveInstructionPlannedCount;
    private Long wqDriveInstructionUnderwayCount;
    /**
     * Read and written through WorkQueue.getActive and setActive, and setActive also stamps
     * wqLastActivationChange.
     */
    private Boolean wqActive;

    /**
     * Identity is the gkey, not wqPkey; the two are separate fields and need not match.
     */
    public Serializable getPrimaryKey() {
        return getWqGkey();
    }

    public Long getWqGkey() {
        return wqGkey;
    }

    public void setWqGkey(Long inValue) {
        wqGkey = inValue;
    }

    public Long getWqPkey() {
        return wqPkey;
    }

    /**
     * Stores the value as given with no uniqueness check. WorkQueue.updateWqPkey and the
     * pkey-based findOrCreateWorkQueue write through here.
     */
    public void setWqPkey(Long inValue) {
        wqPkey = inValue;
    }

    public WqTypeEnum getWqType() {
        return wqType;
    }

    public void setWqType(WqTypeEnum inValue) {
        wqType = inValue;
    }

    public String getWqName() {
        return wqName;
    }

    public void setWqName(String inValue) {
        wqName = inValue;
    }

    public String getWqCode() {
        return wqCode;
    }

    public void setWqCode(String inValue) {
        wqCode = inValue;
    }

    public Yard getWqYard() {
        return wqYard;
    }

    /**
     * Stores the reference only. The yard filter in lookups reads the yard's gkey from it, so a
     * null here leaves the queue out of any yard-scoped search.
     */
    public void setWqYard(Yard inValue) {
        wqYard = inValue;
    }

    public LocTypeEnum getWqPosLocType() {
        return wqPosLocType;
    }

    public void setWqPosLocType(LocTypeEnum inValue) {
        wqPosLocType = inValue;
    }

    public String getWqPosLocId() {
        return wqPosLocId;
    }

    public void setWqPosLocId(String inValue) {
        wqPosLocId = inValue;
    }

    public String getWqDeck() {
        return wqDeck;
    }

    public void setWqDeck(String inValue) {
        wqDeck = inValue;
    }

    public String getWqRow() {
        return wqRow;
    }

    public void setWqRow(String inValue) {
        wqRow = inValue;
    }

    public String getWqNote() {
        return wqNote;
    }

    public void setWqNote(String inValue) {
        wqNote = inValue;
    }

    public Double getWqOrder() {
        return wqOrder;
    }

    public void setWqOrder(Double inValue) {
        wqOrder = inValue;
    }

    public Date getWqDeleteReadinessTime() {
        return wqDeleteReadinessTime;
    }

    public void setWqDeleteReadinessTime(Date inValue) {
        wqDeleteReadinessTime = inValue;
    }

    public Date getWqLastActivationChange() {
        return wqLastActivationChange;
    }

    /**
     * Stores the given Date instance itself; WorkQueue.setActive passes a new one on every call.
     */
    public void setWqLastActivationChange(Date inValue) {
        wqLastActivationChange = inValue;
    }

    public Long getWqDoubleCycleFromSequence() {
        return wqDoubleCycleFromSequence;
    }

    public void setWqDoubleCycleFromSequence(Long inValue) {
        wqDoubleCycleFromSequence = inValue;
    }

    public Long getWqDoubleCycleToSequence() {
        return wqDoubleCycleToSequence;
    }

    public void setWqDoubleCycleToSequence(Long inValue) {
        wqDoubleCycleToSequence = inValue;
    }

    public Long getWqCycleCompanionPkey() {
        return wqCycleCompanionPkey;
    }

    public void setWqCycleCompanionPkey(Long inValue) {
        wqCycleCompanionPkey = inValue;
    }

    public Long getWqVesselLcg() {
        return wqVesselLcg;
    }

    public void setWqVesselLcg(Long inValue) {
        wqVesselLcg = inValue;
    }

    public Long getWqMaxTeuCap() {
        return wqMaxTeuCap;
    }

    public void setWqMaxTeuCap(Long inValue) {
        wqMaxTeuCap = inValue;
    }

    public Long getWqPercentCapToStartPriority() {
        return wqPercentCapToStartPriority;
    }

    public void setWqPercentCapToStartPriority(Long inValue) {
        wqPercentCapToStartPriority = inValue;
    }

    public Long getWqPenaltyForExceedingPerCap() {
        return wqPenaltyForExceedingPerCap;
    }

    public void setWqPenaltyForExceedingPerCap(Long inValue) {
        wqPenaltyForExceedingPerCap = inValue;
    }

    public Long getWqComputed20sProjectionCount() {
        return wqComputed20sProjectionCount;
    }

    public void setWqComputed20sProjectionCount(Long inValue) {
        wqComputed20sProjectionCount = inValue;
    }

    public Long getWqComputed40sProjectionCount() {
        return wqComputed40sProjectionCount;
    }

    public void setWqComputed40sProjectionCount(Long inValue) {
        wqComputed40sProjectionCount = inValue;
    }

    public Long getWqProductivityStd() {
        return wqProductivityStd;
    }

    public void setWqProductivityStd(Long inValue) {
        wqProductivityStd = inValue;
    }

    public Long getWqProductivityDual() {
        return wqProductivityDual;
    }

    public void setWqProductivityDual(Long inValue) {
        wqProductivityDual = inValue;
    }

    public Long getWqProductivityTwin() {
        return wqProductivityTwin;
    }

    public void setWqProductivityTwin(Long inValue) {
        wqProductivityTwin = inValue;
    }

    public Long getWqProductivityTandem() {
        return wqProductivityTandem;
    }

    public void setWqProductivityTandem(Long inValue) {
        wqProductivityTandem = inValue;
    }

    public Long getWqProductivityQuad() {
        return wqProductivityQuad;
    }

    public void setWqProductivityQuad(Long inValue) {
        wqProductivityQuad = inValue;
    }

    public Boolean getWqUseWqProd() {
        return wqUseWqProd;
    }

    public void setWqUseWqProd(Boolean inValue) {
        wqUseWqProd = inValue;
    }

    public Long getWqTlsSortKey() {
        return wqTlsSortKey;
    }

    public void setWqTlsSortKey(Long inValue) {
        wqTlsSortKey = inValue;
    }

    public Long getWqAbsBerthCallSlaveId() {
        return wqAbsBerthCallSlaveId;
    }

    /**
     * Any value set here stops setCallSlaveFromTlsSortKey from overwriting it with the sort key.
     */
    public void setWqAbsBerthCallSlaveId(Long inValue) {
        wqAbsBerthCallSlaveId = inValue;
    }

    public Long getWqFission() {
        return wqFission;
    }

    public void setWqFission(Long inValue) {
        wqFission = inValue;
    }

    public Long getWqFirstRelatedShiftPkey() {
        return wqFirstRelatedShiftPkey;
    }

    /**
     * Writes only the number, leaving the shift reference unchanged;
     * WorkQueue.updateWqFirstRelatedShift sets both.
     */
    public void setWqFirstRelatedShiftPkey(Long inValue) {
        wqFirstRelatedShiftPkey = inValue;
    }

    /**
     * getEffectiveWorkShift reads this both to start the walk and, at each step, to detect the
     * chain looping back.
     */
    public WorkShift getWqFirstRelatedShift() {
        return wqFirstRelatedShift;
    }

    /**
     * Writes only the reference, leaving wqFirstRelatedShiftPkey as it was.
     */
    public void setWqFirstRelatedShift(WorkShift inValue) {
        wqFirstRelatedShift = inValue;
    }

    public Long getWqPowPkey() {
        return wqPowPkey;
    }

    /**
     * Writes only the number, leaving wqPow unchanged until obsoleteSetPowFromPowPkey reloads it.
     */
    public void setWqPowPkey(Long inValue) {
        wqPowPkey = inValue;
    }

    public PointOfWork getWqPow() {
        return wqPow;
    }

    /**
     * Writes only the reference, leaving wqPowPkey as it was; WorkQueue.updateWqPow sets both.
     */
    public void setWqPow(PointOfWork inValue) {
        wqPow = inValue;
    }

    public Boolean getWqhasWisSentToTLS() {
        return wqhasWisSentToTLS;
    }

    public void setWqhasWisSentToTLS(Boolean inValue) {
        wqhasWisSentToTLS = inValue;
    }

    public Boolean getWqSaveCompletedMoves() {
        return wqSaveCompletedMoves;
    }

    public void setWqSaveCompletedMoves(Boolean inValue) {
        wqSaveCompletedMoves = inValue;
    }

    public Boolean getWqIsBlue() {
        return wqIsBlue;
    }

    public void setWqIsBlue(Boolean inValue) {
        wqIsBlue = inValue;
    }

    public Boolean getWqPermanent() {
        return wqPermanent;
    }

    public void setWqPermanent(Boolean inValue) {
        wqPermanent = inValue;
    }

    public Boolean getWqServiceOrderQueue() {
        return wqServiceOrderQueue;
    }

    public void setWqServiceOrderQueue(Boolean inValue) {
        wqServiceOrderQueue = inValue;
    }

    public Boolean getWqAllowCntr40() {
        return wqAllowCntr40;
    }

    public void setWqAllowCntr40(Boolean inValue) {
        wqAllowCntr40 = inValue;
    }

    public Boolean getWqAllowCntr20() {
        return wqAllowCntr20;
    }

    public void setWqAllowCntr20(Boolean inValue) {
        wqAllowCntr20 = inValue;
    }

    public Boolean getWqManualSequenceMode() {
        return wqManualSequenceMode;
    }

    public void setWqManualSequenceMode(Boolean inValue) {
        wqManualSequenceMode = inValue;
    }

    public Boolean getWqYardLoadbackQueue() {
        return wqYardLoadbackQueue;
    }

    public void setWqYardLoadbackQueue(Boolean inValue) {
        wqYardLoadbackQueue = inValue;
    }

    public Boolean getWqIsLocked() {
        return wqIsLocked;
    }

    public void setWqIsLocked(Boolean inValue) {
        wqIsLocked = inValue;
    }

    public Long getWqLoadSequencePattern() {
        return wqLoadSequencePattern;
    }

    public void setWqLoadSequencePattern(Long inValue) {
        wqLoadSequencePattern = inValue;
    }

    public Long getWqDriveInstructionPlannedCount() {
        return wqDriveInstructionPlannedCount;
    }

    public void setWqDriveInstructionPlannedCount(Long inValue) {
        wqDriveInstructionPlannedCount = inValue;
    }

    public Long getWqDriveInstructionUnderwayCount() {
        return wqDriveInstructionUnderwayCount;
    }

    public void setWqDriveInstructionUnderwayCount(Long inValue) {
        wqDriveInstructionUnderwayCount = inValue;
    }

    public Boolean getWqActive() {
        return wqActive;
    }

    /**
     * Unlike WorkQueue.setActive, this leaves wqLastActivationChange untouched.
     */
    public void setWqActive(Boolean inValue) {
        wqActive = inValue;
    }
}
