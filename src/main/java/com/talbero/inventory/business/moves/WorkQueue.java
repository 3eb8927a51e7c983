/*
 * Stores and finds work queues, each a named list of work instructions that may be tied to a yard,
 * and answers sequencing questions about those instructions. The lookups build a domain query by
 * name or pkey and narrow it by yard when a yard key is given or set on the thread. The
 * find-or-create variants save a new queue with a default type and default flags when nothing
 * matches. Every sequence query starts from getWorkInstructionsInSequence, which loads the queue's
 * instructions and sorts them by sequence number, counting null as zero. Paired update methods
 * keep an entity reference and its pkey field in step, and the setFrom methods rebuild a reference
 * from a stored pkey.
 */
package com.talbero.inventory.business.moves;

import com.talbero.framework.util.BizViolation;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkShift;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.WqTypeEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.spatial.business.model.AbstractBin;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * A queue of work instructions that one point of work (a crane, a gang) carries out in sequence.
 */
public class WorkQueue extends WorkQueueHbr {

    /**
     * Exposed only through getTransferWqName.
     */
    private static final String TRANSFER_WQ_NAME = "Transfer";

    public static WorkQueue hydrate(Serializable inPrimaryKey) {
        return (WorkQueue) HibernateApi.getInstance().load(WorkQueue.class, inPrimaryKey);
    }

    public static String getTransferWqName() {
        return TRANSFER_WQ_NAME;
    }

    /**
     * Matches on name, and also on the current thread's yard when one is set; with no thread yard,
     * queues in every yard are searched. If several rows match, the first one returned wins; if
     * none match, the result is null.
     */
    public static WorkQueue findWorkQueue(String inName) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue").addDqPredicate(PredicateFactory.eq(MovesField.WQ_NAME, inName));
        Yard yard = ContextHelper.getThreadYard();
        if (yard != null) {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_YARD, yard.getYrdGkey()));
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : (WorkQueue) found.get(0);
    }

    /**
     * Works like findWorkQueue, but the caller supplies the yard key, and a null key leaves the
     * search open across all yards.
     */
    public static WorkQueue findByPkey(Serializable inYardGkey, Long inWqPkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue").addDqPredicate(PredicateFactory.eq(MovesField.WQ_PKEY, inWqPkey));
        if (inYardGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_YARD, inYardGkey));
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : (WorkQueue) found.get(0);
    }

    /**
     * On a miss, the new queue takes the pkey's decimal text as its name (pkey 42 gives the name
     * "42") and is saved at once.
     */
    public static WorkQueue findOrCreateWorkQueue(Serializable inYardGkey, Long inWqPkey) {
        WorkQueue wq = findByPkey(inYardGkey, inWqPkey);
        if (wq == null) {
            wq = create(inYardGkey);
            wq.setWqPkey(inWqPkey);
            wq.setWqName(String.valueOf(inWqPkey));
            HibernateApi.getInstance().save(wq);
        }
        return wq;
    }

    /**
     * Does its own name lookup rather than calling findWorkQueue, so the yard filter uses the
     * caller's key and not the thread's yard. On a miss, it saves a new queue named inName.
     */
    public static WorkQueue findOrCreateWorkQueue(Serializable inYardGkey, String inName) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkQueue").addDqPredicate(PredicateFactory.eq(MovesField.WQ_NAME, inName));
        if (inYardGkey != null) {
            dq.addDqPredicate(PredicateFactory.eq(MovesField.WQ_YARD, inYardGkey));
        }
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        WorkQueue wq = found.isEmpty() ? null : (WorkQueue) found.get(0);
        if (wq == null) {
            wq = create(inYardGkey);
            wq.setWqName(inName);
            HibernateApi.getInstance().save(wq);
        }
        return wq;
    }

    /**
     * Builds an unsaved queue with type YARD and the blue and permanent flags set to FALSE; a null
     * yard key leaves the yard null. Both callers then set the name and save the queue.
     */
    private static WorkQueue create(Serializable inYardGkey) {
        WorkQueue wq = new WorkQueue();
        wq.setWqYard(inYardGkey == null ? null : (Yard) HibernateApi.getInstance().load(Yard.class, inYardGkey));
        wq.setWqType(WqTypeEnum.YARD);
        wq.setWqIsBlue(Boolean.FALSE);
        wq.setWqPermanent(Boolean.FALSE);
        return wq;
    }

    public Boolean getActive() {
        return getWqActive();
    }

    /**
     * Each call stamps the activation-change time with the current clock, even when the flag keeps
     * its old value.
     */
    public void setActive(Boolean inActive) {
        setWqActive(inActive);
        setWqLastActivationChange(new Date());
    }

    public void setPermanent(Boolean inPermanent) {
        setWqPermanent(inPermanent);
    }

    /**
     * The work instructions of this queue, in sequence order.
     */
    public List<WorkInstruction> getWorkInstructionsInSequence() {
        // Without a gkey there is nothing to query by, so the result is an empty list. Each call
        // builds a fresh list from the query.
        List<WorkInstruction> wis = new ArrayList<WorkInstruction>();
        if (getWqGkey() != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction").addDqPredicate(PredicateFactory.eq(MovesField.WI_WORK_QUEUE, getWqGkey()));
            wis.addAll(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
        }
        // Null sequences count as 0, so unsequenced instructions sort first. Collections.sort is
        // stable, so equal sequences keep their query order.
        Collections.sort(wis, new Comparator<WorkInstruction>() {
            public int compare(WorkInstruction inA, WorkInstruction inB) {
                return Long.compare(seq(inA.getWiSequence()), seq(inB.getWiSequence()));
            }
        });
        return wis;
    }

    private static long seq(Long inSeq) {
        return inSeq == null ? 0L : inSeq;
    }

    /**
     * Reads the sequence of the last instruction after sorting. It returns null for an empty
     * queue, and also when that last instruction has no sequence.
     */
    public Long getLastSequenceNbr() {
        List<WorkInstruction> wis = getWorkInstructionsInSequence();
        return wis.isEmpty() ? null : wis.get(wis.size() - 1).getWiSequence();
    }

    /**
     * Gives one past the highest sequence: sequences 1, 2, 5 give 6, and an empty queue starts at
     * 1.
     */
    public Long getNextSequenceNbrForNewWi() {
        Long last = getLastSequenceNbr();
        return last == null ? 1L : last + 1L;
    }

    /**
     * Null actual sequences count as 0, so an empty queue, or one where none is set, returns 0
     * rather than null.
     */
    public Long getLastActualSequenceNbr() {
        long max = 0L;
        for (WorkInstruction wi : getWorkInstructionsInSequence()) {
            max = Math.max(max, seq(wi.getWiActualSequence()));
        }
        return max;
    }

    /**
     * Sequence number of the first move of the queue that is not complete yet, or null.
     */
    public Long getFirstIncompleteSequenceNbr() {
        // Because the walk goes in sequence order, the answer is the first instruction whose stage
        // is anything but COMPLETE, and a null stage counts as incomplete.
        for (WorkInstruction wi : getWorkInstructionsInSequence()) {
            if (!WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
                return wi.getWiSequence();
            }
        }
        return null;
    }

    /**
     * The section (bin) of the position of the queue's first move.
     */
    public AbstractBin getWqSectionFromFirstWi() {
        // Returns null when the queue is empty, when the first instruction has no position, or
        // when that position has no bin.
        List<WorkInstruction> wis = getWorkInstructionsInSequence();
        LocPosition pos = wis.isEmpty() ? null : wis.get(0).getWiPosition();
        return pos == null ? null : pos.getPosBin();
    }

    /**
     * The vessel (or other carrier) visit the queue works, found from its location.
     */
    public CarrierVisit getOwnerFromLocation() throws BizViolation {
        // A yard location, or a missing location type or id, gives null without a lookup.
        // Otherwise the visit is looked up in the thread's facility by location type and id.
        if (getWqPosLocId() == null || getWqPosLocType() == null || LocTypeEnum.YARD.equals(getWqPosLocType())) {
            return null;
        }
        return CarrierVisit.findCarrierVisit(ContextHelper.getThreadFacility(), getWqPosLocType(), getWqPosLocId());
    }

    public PointOfWork getWqPowViaWorkShift() {
        // The shift owner's point of work takes precedence; the queue's own point of work is used
        // only when no first shift is linked.
        WorkShift shift = getWqFirstRelatedShift();
        return shift != null ? shift.getWorkshiftOwnerPow() : getWqPow();
    }

    /**
     * In the chain of shifts starting at the first related shift: the latest shift that runs at inTime, else the
     * first one still to start, else null.
     */
    public WorkShift getEffectiveWorkShift(Date inTime) {
        // A shift is running when start <= inTime < start + duration, with a null duration counted
        // as 0, so such a shift never runs. Example: one shift starts at hour 8 and lasts 4 hours,
        // another starts at hour 14. At hour 10 the first is returned; at hour 12.5 none is
        // running, so the hour-14 shift is returned as the next to start.
        WorkShift running = null;
        WorkShift coming = null;
        long t = inTime.getTime();
        for (WorkShift ws = getWqFirstRelatedShift(); ws != null; ws = ws.getWorkshiftNextShift()) {
            Date start = ws.getWorkshiftStartTime();
            // A shift with no start time can be neither running nor coming, so it is skipped.
            if (start == null) {
                continue;
            }
            long duration = ws.getWorkshiftDuration() == null ? 0L : ws.getWorkshiftDuration();
            if (start.getTime() <= t && t < start.getTime() + duration) {
                if (running == null || start.after(running.getWorkshiftStartTime())) {
                    running = ws;
                }
            } else if (start.getTime() > t && (coming == null || start.before(coming.getWorkshiftStartTime()))) {
                coming = ws;
            }
            // The walk stops when the next link points back to the first shift, so a circular
            // chain is walked only once.
            if (ws.getWorkshiftNextShift() == getWqFirstRelatedShift()) {
                break;
            }
        }
        return running != null ? running : coming;
    }

    /**
     * For a vessel load: the earlier planned load of this queue that inWi may swap its plan with, or null when the
     * loads may not be swapped (strict load, twin or tandem, stow factor or no earlier load).
     */
    public WorkInstruction calculatePotentialLoadPlanSwap(WorkInstruction inWi) {
        // inWi must qualify itself before any other load is considered.
        if (!isSwappable(inWi)) {
            return null;
        }
        // Returns the first qualifying instruction that comes before inWi in sequence order.
        // Reaching inWi, compared by identity, ends the search with null, so later loads are never
        // offered; if inWi is not found in the queue, the first qualifying load of the whole queue
        // is returned.
        for (WorkInstruction wi : getWorkInstructionsInSequence()) {
            if (wi == inWi) {
                return null;
            }
            if (isSwappable(wi)) {
                return wi;
            }
        }
        return null;
    }

    /**
     * Every condition must hold: move kind is vessel load, stage is PLANNED, the strict-load flag
     * is not TRUE (null counts as not strict), twin-with is null or NONE, the instruction is not
     * in a tandem set, and the unit visit is either absent or has no stow factor.
     */
    private static boolean isSwappable(WorkInstruction inWi) {
        UnitFacilityVisit ufv = inWi.getWiUfv();
        return WiMoveKindEnum.VeslLoad.equals(inWi.getWiMoveKind()) && WiMoveStageEnum.PLANNED.equals(inWi.getWiMoveStage())
               && !Boolean.TRUE.equals(inWi.getWiIsStrictLoad())
               && (inWi.getWiTwinWith() == null || TwinWithEnum.NONE.equals(inWi.getWiTwinWith()))
               && !inWi.isPartOfTandemSet()
               && (ufv == null || ufv.getUfvStowFactor() == null);
    }

    /**
     * Sets the shift and its pkey together so they agree; passing null clears both.
     */
    public void updateWqFirstRelatedShift(WorkShift inShift) {
        setWqFirstRelatedShift(inShift);
        setWqFirstRelatedShiftPkey(inShift == null ? null : inShift.getWorkshiftPkey());
    }

    /**
     * Changes only the pkey, and the shift reference stays as it is until
     * setFirstShiftFromFirstShiftPkey reloads it.
     */
    public void updateWqFirstRelatedShiftPkey(Long inPkey) {
        setWqFirstRelatedShiftPkey(inPkey);
    }

    public void updateWqPkey(Long inPkey) {
        setWqPkey(inPkey);
    }

    public void updateWqPosLocId(String inId) {
        setWqPosLocId(inId);
    }

    public void updateWqPosLocType(LocTypeEnum inType) {
        setWqPosLocType(inType);
    }

    /**
     * Keeps the point of work and its pkey in step, and null clears both.
     */
    public void updateWqPow(PointOfWork inPow) {
        setWqPow(inPow);
        setWqPowPkey(inPow == null ? null : inPow.getPointofworkPkey());
    }

    public void updateWqYard(Yard inYard) {
        setWqYard(inYard);
    }

    /**
     * Sets only the pkey; obsoleteSetPowFromPowPkey turns it back into a reference.
     */
    public void obsoleteUpdateWqPowPkey(Long inPkey) {
        setWqPowPkey(inPkey);
    }

    /**
     * Replaces the reference with the point of work whose pkey matches, or with null when none
     * does. A null pkey leaves the reference untouched.
     */
    public void obsoleteSetPowFromPowPkey() {
        if (getWqPowPkey() != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("PointOfWork")
                    .addDqPredicate(PredicateFactory.eq(com.talbero.framework.metafields.MetafieldIdFactory.valueOf("pointofworkPkey"), getWqPowPkey()));
            List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            setWqPow(found.isEmpty() ? null : (PointOfWork) found.get(0));
        }
    }

    /**
     * Replaces the shift reference with the shift whose pkey matches, or with null when none does;
     * a null pkey leaves the reference untouched.
     */
    public void setFirstShiftFromFirstShiftPkey() {
        if (getWqFirstRelatedShiftPkey() != null) {
            DomainQuery dq = QueryUtils.createDomainQuery("WorkShift")
                    .addDqPredicate(PredicateFactory.eq(com.talbero.framework.metafields.MetafieldIdFactory.valueOf("workshiftPkey"), getWqFirstRelatedShiftPkey()));
            List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
            setWqFirstRelatedShift(found.isEmpty() ? null : (WorkShift) found.get(0));
        }
    }

    /**
     * The berth call slave id used to be kept in the TLS sort key.
     */
    public void setCallSlaveFromTlsSortKey() {
        // Copies only while no slave id is set, so a value already present, or one set by an
        // earlier call, is kept.
        if (getWqAbsBerthCallSlaveId() == null) {
            setWqAbsBerthCallSlaveId(getWqTlsSortKey());
        }
    }

    /**
     * Example output: a queue named Transfer with pkey 7 prints as WQ[Transfer pkey=7].
     */
    public String toString() {
        return "WQ[" + getWqName() + " pkey=" + getWqPkey() + "]";
    }
}
