package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.PointOfWork;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.AuditEvent;
import com.talbero.framework.persistence.Auditable;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.MovesField;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import com.talbero.inventory.business.units.UnitYardVisit;
import com.talbero.services.business.event.EventEcAlarm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;

/**
 * A planned or executing move of a unit (or of a unit still to be decided): where it goes, in which work queue and
 * sequence, and the state the equipment control reported for it.
 */
public class WorkInstruction extends WorkInstructionHbr implements Auditable {

    private static final Logger LOGGER = Logger.getLogger(WorkInstruction.class);

    /** Gap left between move numbers when a move is inserted outside of a chain. */
    private static final double MOVE_NUMBER_STEP = 1.0;

    /** Task type of an audit event that records an update. */
    private static final int AUDIT_UPDATE = 2;

    public WorkInstruction() {
        setWiPushrateTimeOffset(-1L);
    }

    /**
     * Where a new work instruction goes in the chain of moves of its unit, relative to an existing one.
     */
    public enum WiChainInsertionPoint {
        PREV,
        NEXT
    }

    /**
     * The move number of a new work instruction, taken next to (before or after) an existing one as for a rehandle.
     */
    public static class MoveNumberParams {
        private final WiChainInsertionPoint _insertionPoint;
        private final WorkInstruction _relativeWi;

        public MoveNumberParams(WiChainInsertionPoint inInsertionPoint, WorkInstruction inRelativeWi) {
            _insertionPoint = inInsertionPoint;
            _relativeWi = inRelativeWi;
        }

        public Double getMoveNumber() {
            return WiChainInsertionPoint.PREV == _insertionPoint ? _relativeWi.calculateNewWiMoveNumberPrev(true)
                                                                 : _relativeWi.calculateNewWiMoveNumberNext(true);
        }
    }

    // ---------------------------------------------------------------- creation and lookup

    public static WorkInstruction hydrate(Serializable inPrimaryKey) {
        return (WorkInstruction) HibernateApi.getInstance().load(WorkInstruction.class, inPrimaryKey);
    }

    public static WorkInstruction createWorkInstruction() {
        return new WorkInstruction();
    }

    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, Double inMoveNumber, WorkQueue inWq, int inSequence) {
        WorkInstruction wi = new WorkInstruction();
        wi.setWiUyv(inUyv);
        if (inUyv != null && inUyv.getUyvUfv() != null) {
            wi.setWiFacility(inUyv.getUyvUfv().getUfvFacility());
        }
        wi.setWiMoveNumber(inMoveNumber == null ? nextMoveNumberForUyv(inUyv) : inMoveNumber);
        wi.setWiWorkQueue(inWq);
        if (inWq != null) {
            wi.setWiWqPkey(inWq.getWqPkey());
        }
        wi.setWiSequence((long) inSequence);
        wi.setWiMoveStage(WiMoveStageEnum.PLANNED);
        wi.setWiMoveKind(WiMoveKindEnum.YardMove);
        wi.setWiEcStateFetch(WiEcStateEnum.NONE);
        wi.setWiSuspendState(WiSuspendStateEnum.NONE);
        wi.setWiTwinWith(TwinWithEnum.NONE);
        wi.setWiIsBeingRehandled(Boolean.FALSE);
        wi.setWiTimeCreated(new Date());
        HibernateApi.getInstance().save(wi);
        return wi;
    }

    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, Double inMoveNumber, WorkQueue inWq, int inSequence,
                                                        LocPosition inPosition) {
        WorkInstruction wi = createWorkInstruction(inUyv, inMoveNumber, inWq, inSequence);
        wi.updatePosition(inPosition);
        return wi;
    }

    /**
     * Creates a move of the unit to inPosition. A move made for (rehandling around) the work instruction
     * inOriginWiGkey is a yard shift, any other a yard move.
     */
    public static WorkInstruction createWorkInstruction(UnitYardVisit inUyv, MoveNumberParams inParams, WorkQueue inWq, Long inSequence,
                                                        LocPosition inPosition, DoorDirectionEnum inDoorDirection, Long inOriginWiGkey) {
        WorkInstruction wi = createWorkInstruction(inUyv, inParams == null ? null : inParams.getMoveNumber(), inWq,
                                                   inSequence == null ? 0 : inSequence.intValue());
        wi.setWiMoveKind(inOriginWiGkey == null ? WiMoveKindEnum.YardMove : WiMoveKindEnum.YardShift);
        wi.setWiDoorDirection(inDoorDirection);
        wi.updatePosition(inPosition);
        return wi;
    }

    public static WorkInstruction findByPkey(Serializable inYardGkey, Serializable inPkey) {
        Long pkey = inPkey instanceof Long ? (Long) inPkey : Long.valueOf(inPkey.toString());
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction").addDqPredicate(PredicateFactory.eq(MovesField.WI_PKEY, pkey));
        for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
            WorkInstruction wi = (WorkInstruction) o;
            UnitYardVisit uyv = wi.getWiUyv();
            if (inYardGkey == null || uyv == null || uyv.getUyvYard() == null || inYardGkey.equals(uyv.getUyvYard().getYrdGkey())) {
                return wi;
            }
        }
        return null;
    }

    /**
     * The unit's planned move to inPosition, or a new one: a rehandle (for another unit's work instruction
     * inOriginWiGkey) placed as with inBeforeFirst below.
     */
    public static WorkInstruction findOrCreateWorkInstructionToPosition(UnitYardVisit inUyv, LocPosition inPosition, WorkQueue inWq,
                                                                        Long inOriginWiGkey) {
        return findOrCreateWorkInstructionToPosition(inUyv, inPosition, null, inWq, nextSequence(inWq), inOriginWiGkey);
    }

    public static WorkInstruction findOrCreateWorkInstructionToPosition(UnitYardVisit inUyv, LocPosition inPosition,
                                                                        DoorDirectionEnum inDoorDirection, WorkQueue inWq, int inSequence,
                                                                        Long inOriginWiGkey) {
        return findOrCreateWorkInstructionToPosition(inUyv, inPosition, inDoorDirection, inWq, (long) inSequence, inOriginWiGkey, false);
    }

    /**
     * As above; without an originating work instruction the new move goes after the unit's last move. With one, or
     * with inBeforeFirst, it goes right after the unit's moves already under way or done, before its planned ones.
     */
    public static WorkInstruction findOrCreateWorkInstructionToPosition(UnitYardVisit inUyv, LocPosition inPosition,
                                                                        DoorDirectionEnum inDoorDirection, WorkQueue inWq, Long inSequence,
                                                                        Long inOriginWiGkey, boolean inBeforeFirst) {
        List<WorkInstruction> wis = findWisForUyv(inUyv);
        for (WorkInstruction wi : wis) {
            if (wi.isPlanned() && inPosition != null && inPosition.equals(wi.getWiPosition())) {
                return wi;
            }
        }
        MoveNumberParams params = null;
        boolean beforeFirst = inBeforeFirst || inOriginWiGkey != null;
        if (!wis.isEmpty() && !beforeFirst) {
            params = new MoveNumberParams(WiChainInsertionPoint.NEXT, wis.get(wis.size() - 1));
        } else if (!wis.isEmpty()) {
            WorkInstruction lastDone = null;
            for (int i = 0; i < wis.size() && !wis.get(i).isPlanned(); i++) {
                lastDone = wis.get(i);
            }
            params = lastDone != null ? new MoveNumberParams(WiChainInsertionPoint.NEXT, lastDone)
                                      : new MoveNumberParams(WiChainInsertionPoint.PREV, wis.get(0));
        }
        WorkInstruction wi = createWorkInstruction(inUyv, params, inWq, inSequence, inPosition, inDoorDirection, inOriginWiGkey);
        if (params == null && beforeFirst) {
            wi.setWiMoveNumber(MOVE_NUMBER_STEP / 2.0);
        }
        return wi;
    }

    /**
     * An update that only changes the push rate time offset is not audited.
     */
    public AuditEvent vetAuditEvent(AuditEvent inAuditEvent) {
        FieldChanges changes = inAuditEvent.getFieldChanges();
        if (inAuditEvent.getTaskType() == AUDIT_UPDATE && changes != null && changes.getFieldChangeCount() == 1
            && changes.hasFieldChange(MovesField.WI_PUSHRATE_TIME_OFFSET)) {
            return null;
        }
        return inAuditEvent;
    }

    public static WorkInstruction createWorkInstructionToPosition(UnitYardVisit inUyv, Double inMoveNumber, WorkQueue inWq,
                                                                  LocPosition inPosition) {
        WorkInstruction wi = createWorkInstruction(inUyv, inMoveNumber, inWq, nextSequence(inWq));
        wi.updatePosition(inPosition);
        return wi;
    }

    /**
     * Updates the position of the unit's planned move with this move number, or creates that move (after the unit's
     * last move when a move under way or done already has this number).
     */
    public static WorkInstruction createOrUpdateWorkInstructionToPosition(UnitYardVisit inUyv, Double inMoveNumber, WorkQueue inWq,
                                                                          LocPosition inPosition) {
        WorkInstruction wi = findWorkInstruction(inUyv, inMoveNumber);
        if (wi == null) {
            return createWorkInstructionToPosition(inUyv, inMoveNumber, inWq, inPosition);
        }
        if (!wi.isPlanned()) {
            return createWorkInstructionToPosition(inUyv, nextMoveNumberForUyv(inUyv), inWq, inPosition);
        }
        wi.updateWiWorkQueue(inWq);
        wi.updatePosition(inPosition);
        return wi;
    }

    public static WorkInstruction findOrCreateWorkInstruction(UnitYardVisit inUyv, Double inMoveNumber, WorkQueue inWq, int inSequence) {
        WorkInstruction wi = findWorkInstruction(inUyv, inMoveNumber);
        return wi != null ? wi : createWorkInstruction(inUyv, inMoveNumber, inWq, inSequence);
    }

    private static WorkInstruction findWorkInstruction(UnitYardVisit inUyv, Double inMoveNumber) {
        if (inUyv == null || inMoveNumber == null) {
            return null;
        }
        for (WorkInstruction wi : findWisForUyv(inUyv)) {
            if (inMoveNumber.equals(wi.getWiMoveNumber())) {
                return wi;
            }
        }
        return null;
    }

    /**
     * The work instructions of a unit yard visit, in move number order.
     */
    static List<WorkInstruction> findWisForUyv(UnitYardVisit inUyv) {
        if (inUyv == null || inUyv.getUyvGkey() == null) {
            return new ArrayList<WorkInstruction>();
        }
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_UYV, inUyv.getUyvGkey()));
        List<WorkInstruction> wis = new ArrayList<WorkInstruction>(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
        Collections.sort(wis, new Comparator<WorkInstruction>() {
            public int compare(WorkInstruction inA, WorkInstruction inB) {
                return Double.compare(moveNumberOf(inA), moveNumberOf(inB));
            }
        });
        return wis;
    }

    private static double moveNumberOf(WorkInstruction inWi) {
        return inWi.getWiMoveNumber() == null ? 0.0 : inWi.getWiMoveNumber();
    }

    private static Double nextMoveNumberForUyv(UnitYardVisit inUyv) {
        List<WorkInstruction> wis = findWisForUyv(inUyv);
        return wis.isEmpty() ? MOVE_NUMBER_STEP : Math.floor(moveNumberOf(wis.get(wis.size() - 1))) + MOVE_NUMBER_STEP;
    }

    private static int nextSequence(WorkQueue inWq) {
        return inWq == null ? 0 : inWq.getNextSequenceNbrForNewWi().intValue();
    }

    public static List<WorkInstruction> findGateMovesForTruckTransaction(long inTranGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("wiTranGkey"), inTranGkey));
        return new ArrayList<WorkInstruction>(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
    }

    public static List<WorkInstruction> findWorkInstructionByUfvGkey(Serializable inUfvGkey) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("wiUyv.uyvUfv.ufvGkey"), inUfvGkey));
        return new ArrayList<WorkInstruction>(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
    }

    /**
     * The visit of the unit on whose load plan of the previous carrier visit the unit stands, or null.
     */
    public static UnitFacilityVisit findPrevLoadPlanUfv(CarrierVisit inPrevCv, UnitFacilityVisit inUfv) {
        DomainQuery dq = QueryUtils.createDomainQuery("WorkInstruction")
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_MOVE_KIND, WiMoveKindEnum.VeslLoad))
                .addDqPredicate(PredicateFactory.eq(MovesField.WI_CARRIER_LOC_ID, inPrevCv.getCvId()));
        List wis = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        for (Object o : wis) {
            UnitFacilityVisit ufv = ((WorkInstruction) o).getWiUfv();
            if (ufv != null && ufv != inUfv && ufv.getUfvUnit() == inUfv.getUfvUnit()) {
                return ufv;
            }
        }
        return null;
    }

    /**
     * Door direction a container gets at a position when nobody asked for one: toward aft on a vessel, any elsewhere.
     */
    public static DoorDirectionEnum getDefaultDoorDirForPos(LocPosition inPosition) {
        if (inPosition != null && LocTypeEnum.VESSEL.equals(inPosition.getPosLocType())) {
            return DoorDirectionEnum.AFT;
        }
        return DoorDirectionEnum.ANY;
    }

    // ---------------------------------------------------------------- derived values

    public UnitFacilityVisit getWiUfv() {
        return getWiUyv() == null ? null : getWiUyv().getUyvUfv();
    }

    public VisitDetails getCvCvd() {
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? null : ufv.getCvCvd();
    }

    public Equipment getContainer() {
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? null : ufv.getUfvUnit().getUnitEquipment();
    }

    public String getPrimaryEqId() {
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? null : ufv.getPrimaryEqId();
    }

    public LocPosition getWiFromPosition() {
        WorkInstruction prev = getPreviousWorkInstruction();
        if (prev != null && prev.getWiPosition() != null) {
            return prev.getWiPosition();
        }
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? null : ufv.getUfvLastKnownPosition();
    }

    public LocPosition getWiToPosition() {
        return getWiPosition();
    }

    public LocPosition getPreviousWiPosition() {
        WorkInstruction prev = getPreviousWorkInstruction();
        return prev == null ? null : prev.getWiPosition();
    }

    public PointOfWork getWiWqShiftPow() {
        return getWiWorkQueue() == null ? null : getWiWorkQueue().getWqPowViaWorkShift();
    }

    public Che getCarryingChe() {
        return getWiItv() != null ? getWiItv() : getWiChe();
    }

    public Long getWiPushrateTimeOffsetNotNull() {
        return getWiPushrateTimeOffset() == null ? -1L : getWiPushrateTimeOffset();
    }

    public List<EventEcAlarm> getWiAlarms() {
        DomainQuery dq = QueryUtils.createDomainQuery("EventEcAlarm")
                .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("evntAppliedToPrimaryKey"), getWiGkey()));
        return new ArrayList<EventEcAlarm>(HibernateApi.getInstance().findEntitiesByDomainQuery(dq));
    }

    /**
     * The estimated move time, if the work queue's point of work has a shift to carry it out; null otherwise.
     */
    public Date getValidatedEstimatedMoveTime() {
        return getWiWqShiftPow() == null ? null : getWiEstimatedMoveTime();
    }

    /**
     * The estimated move time if it lies within the time horizon (minutes from now) that was sent with it.
     */
    public Date getValidatedEmtTimeHorizon() {
        Date emt = getValidatedEstimatedMoveTime();
        Long horizon = getWiEmtTimeHorizonMin();
        if (emt == null || horizon == null || horizon < 0) {
            return emt;
        }
        return emt.getTime() <= System.currentTimeMillis() + horizon * 60000L ? emt : null;
    }

    /** The carrier visit of the position the move goes to (a load or shift on board), else the visit's inbound carrier. */
    public CarrierVisit resolveInboundCarrierVisit() {
        CarrierVisit cv = getWiPosition() == null ? null : getWiPosition().resolveInboundCarrierVisit();
        if (cv != null) {
            return cv;
        }
        UnitFacilityVisit ufv = getWiUfv();
        return ufv == null ? null : ufv.getInboundCarrierVisit();
    }

    public Serializable resolveInboundCvGkey() {
        CarrierVisit cv = resolveInboundCarrierVisit();
        return cv == null ? null : cv.getCvGkey();
    }

    // ---------------------------------------------------------------- neighbours

    public WorkInstruction getPreviousWorkInstruction() {
        WorkInstruction prev = null;
        for (WorkInstruction wi : findWisForUyv(getWiUyv())) {
            if (wi == this) {
                return prev;
            }
            prev = wi;
        }
        return null;
    }

    public WorkInstruction getNextWorkInstruction() {
        boolean found = false;
        for (WorkInstruction wi : findWisForUyv(getWiUyv())) {
            if (found) {
                return wi;
            }
            found = wi == this;
        }
        return null;
    }

    /**
     * The work instruction that follows this one in its work queue's sequence.
     */
    public WorkInstruction getNextWiInWq() {
        if (getWiWorkQueue() == null) {
            return null;
        }
        List<WorkInstruction> wis = getWiWorkQueue().getWorkInstructionsInSequence();
        int idx = wis.indexOf(this);
        return idx < 0 || idx + 1 >= wis.size() ? null : wis.get(idx + 1);
    }

    private WorkInstruction getPrevWiInWq() {
        if (getWiWorkQueue() == null) {
            return null;
        }
        List<WorkInstruction> wis = getWiWorkQueue().getWorkInstructionsInSequence();
        int idx = wis.indexOf(this);
        return idx <= 0 ? null : wis.get(idx - 1);
    }

    public WorkInstruction getTwinCompanion() {
        return getTwinCompanion(false);
    }

    /**
     * The other half of a twin move, found through the twin-with flag and the neighbouring move of the work queue.
     * With inIncludeActualTwin the twin the equipment control reported is returned when no twin was planned.
     */
    public WorkInstruction getTwinCompanion(boolean inIncludeActualTwin) {
        WorkInstruction twin = null;
        if (TwinWithEnum.NEXT.equals(getWiTwinWith())) {
            twin = getNextWiInWq();
        } else if (TwinWithEnum.PREV.equals(getWiTwinWith())) {
            twin = getPrevWiInWq();
        }
        if (twin == null && inIncludeActualTwin) {
            twin = getWiActualVesselTwinWi();
        }
        return twin;
    }

    /**
     * The twin companion of a vessel load or discharge, or null for other moves.
     */
    public WorkInstruction getTwinLoadDischargeCompanion(boolean inIncludeActualTwin) {
        return isVesselLoad() || isVesselDisch() ? getTwinCompanion(inIncludeActualTwin) : null;
    }

    public boolean isPartOfTandemSet() {
        return Boolean.TRUE.equals(getWiIsTandemWithNext()) || Boolean.TRUE.equals(getWiIsTandemWithPrevious());
    }

    public Set<WorkInstruction> getAllWorkInstructionsInTandemSet() {
        Set<WorkInstruction> set = new HashSet<WorkInstruction>();
        if (!isPartOfTandemSet()) {
            return set;
        }
        set.add(this);
        WorkInstruction wi = this;
        while (Boolean.TRUE.equals(wi.getWiIsTandemWithPrevious()) && (wi = wi.getPrevWiInWq()) != null && set.add(wi)) {
            // walk back to the head of the set
        }
        wi = this;
        while (Boolean.TRUE.equals(wi.getWiIsTandemWithNext()) && (wi = wi.getNextWiInWq()) != null && set.add(wi)) {
            // walk on to the tail of the set
        }
        return set;
    }

    public Set<WorkInstruction> getOtherWorkInstructionsInTandemSet() {
        Set<WorkInstruction> set = getAllWorkInstructionsInTandemSet();
        set.remove(this);
        return set;
    }

    // ---------------------------------------------------------------- move numbers

    public Double calculateNewWiMoveNumberNext() {
        return calculateNewWiMoveNumberNext(false);
    }

    /**
     * A move number between this move and the next one of the unit. After the last move it is halfway to the next
     * whole number (a whole step without inRehandle). Between two moves it is a quarter of the gap after this one
     * for a rehandle; otherwise halfway to the next move or to the next whole number, whichever is nearer.
     */
    public Double calculateNewWiMoveNumberNext(boolean inRehandle) {
        double mine = moveNumberOf(this);
        WorkInstruction next = getNextWorkInstruction();
        if (next == null) {
            return inRehandle ? (Math.floor(mine) + 1.0 + mine) / 2.0 : Math.floor(mine) + MOVE_NUMBER_STEP;
        }
        if (inRehandle) {
            return mine + (moveNumberOf(next) - mine) / 4.0;
        }
        return (mine + Math.min(moveNumberOf(next), Math.floor(mine) + MOVE_NUMBER_STEP)) / 2.0;
    }

    public Double calculateNewWiMoveNumberPrev() {
        return calculateNewWiMoveNumberPrev(false);
    }

    /**
     * A move number between the previous move of the unit and this one. Before the first move it is a quarter of
     * this one (half without inRehandle). For a rehandle it is the value calculateNewWiMoveNumberNext gives for the
     * previous move; otherwise halfway from the previous move or from the whole number below, whichever is nearer.
     */
    public Double calculateNewWiMoveNumberPrev(boolean inRehandle) {
        WorkInstruction prev = getPreviousWorkInstruction();
        if (prev == null) {
            return moveNumberOf(this) / (inRehandle ? 4.0 : 2.0);
        }
        if (inRehandle) {
            return prev.calculateNewWiMoveNumberNext(true);
        }
        double mine = moveNumberOf(this);
        return (Math.max(moveNumberOf(prev), Math.ceil(mine) - MOVE_NUMBER_STEP) + mine) / 2.0;
    }

    // ---------------------------------------------------------------- states

    public boolean isVesselDisch() {
        return WiMoveKindEnum.VeslDisch.equals(getWiMoveKind());
    }

    public boolean isVesselLoad() {
        return WiMoveKindEnum.VeslLoad.equals(getWiMoveKind());
    }

    public boolean isVesselWi() {
        return isVesselDisch() || isVesselLoad() || isShiftOnboard();
    }

    public boolean isShiftOnboard() {
        return WiMoveKindEnum.ShiftOnBoard.equals(getWiMoveKind());
    }

    public boolean isYardMove() {
        return WiMoveKindEnum.YardMove.equals(getWiMoveKind()) || WiMoveKindEnum.YardShift.equals(getWiMoveKind());
    }

    public boolean isGateDelivery() {
        LocPosition pos = getWiPosition();
        return WiMoveKindEnum.Delivery.equals(getWiMoveKind())
               || pos != null && LocTypeEnum.TRUCK.equals(pos.getPosLocType());
    }

    public boolean isForTbdUnit() {
        return getWiTbdUnit() != null;
    }

    public boolean isPlanned() {
        return WiMoveStageEnum.PLANNED.equals(getWiMoveStage());
    }

    public boolean isWiMoveComplete() {
        return WiMoveStageEnum.COMPLETE.equals(getWiMoveStage());
    }

    public boolean isCarryOrPutComplete() {
        return WiMoveStageEnum.CARRY_COMPLETE.equals(getWiMoveStage()) || WiMoveStageEnum.PUT_COMPLETE.equals(getWiMoveStage())
               || isWiMoveComplete();
    }

    public boolean isBeingCarried() {
        return WiMoveStageEnum.CARRY_UNDERWAY.equals(getWiMoveStage()) || WiMoveStageEnum.CARRY_READY.equals(getWiMoveStage())
               || WiMoveStageEnum.CARRY_COMPLETE.equals(getWiMoveStage()) || WiMoveStageEnum.PUT_UNDERWAY.equals(getWiMoveStage());
    }

    /**
     * A move the equipment control already took as far as the put: the equipment changes it reports no longer matter.
     */
    public boolean mayConsiderComplete() {
        return WiMoveStageEnum.PUT_COMPLETE.equals(getWiMoveStage()) || isWiMoveComplete();
    }

    public boolean isDispatchedToChassisOrTt() {
        return getWiItv() != null && !isPlanned() && !isWiMoveComplete();
    }

    public boolean isN4ToCompleteMove() {
        return Boolean.TRUE.equals(getWiIsN4ToCompleteMove());
    }

    public boolean isMarkedForFetch() {
        return getWiEcStateFetch() != null && !WiEcStateEnum.NONE.equals(getWiEcStateFetch());
    }

    public boolean isPrioritized() {
        return WiEcStateEnum.PRIORITY_FETCH.equals(getWiEcStateFetch());
    }

    public boolean isBypassed() {
        return WiSuspendStateEnum.BYPASS.equals(getWiSuspendState()) || WiSuspendStateEnum.SYSTEM_BYPASS.equals(getWiSuspendState());
    }

    public boolean isSuspended() {
        return WiSuspendStateEnum.SUSPEND.equals(getWiSuspendState());
    }

    public boolean isActualSequenceBlank() {
        return getWiActualSequence() == null || getWiActualSequence() == 0L;
    }

    /**
     * A single 20' container move not tied to another move may still be paired with a twin.
     */
    public boolean isWIPotentialForTwinLift() {
        return !isPartOfTandemSet() && (getWiTwinWith() == null || TwinWithEnum.NONE.equals(getWiTwinWith()));
    }

    public boolean isIntraVesselVisit(CarrierVisit inCv) {
        return inCv != null && getWiPosition() != null && LocTypeEnum.VESSEL.equals(getWiPosition().getPosLocType())
               && inCv.getCvId() != null && inCv.getCvId().equals(getWiPosition().getPosLocId());
    }

    /**
     * True when no later vessel load of the unit follows this move, so the discharge may be carried on to the next visit.
     */
    public boolean hasNoMoreLoadBackPlans() {
        WorkInstruction next = getNextWorkInstruction();
        for (; next != null; next = next.getNextWorkInstruction()) {
            if (next.isVesselLoad()) {
                return false;
            }
        }
        return true;
    }

    public boolean shouldLogSuspectUpdates() {
        return LOGGER.isInfoEnabled();
    }

    /**
     * Appends this move's state to inStatus and answers the level a change of an important field is logged at:
     * warn once the move is under way, info while it is only planned.
     */
    public Priority getPriorityForLoggingImportantFieldChange(StringBuffer inStatus) {
        inStatus.append(describeWiInclDispatchStateInfo());
        return isPlanned() ? Level.INFO : Level.WARN;
    }

    public String describeWi() {
        return "WI[gkey=" + getWiGkey() + " pkey=" + getWiPkey() + " unit=" + getPrimaryEqId() + " kind=" + getWiMoveKind()
               + " stage=" + getWiMoveStage() + " mvNbr=" + getWiMoveNumber() + " pos=" + getWiPosition() + "]";
    }

    public String describeWiInclDispatchStateInfo() {
        return describeWi() + "[che=" + (getWiChe() == null ? null : getWiChe().getCheId()) + " itv="
               + (getWiItv() == null ? null : getWiItv().getCheId()) + " fetch=" + getWiEcStateFetch() + "]";
    }

    public String toString() {
        return describeWi();
    }

    // ---------------------------------------------------------------- updates

    public void updateWiMoveStage(WiMoveStageEnum inStage) {
        setWiMoveStage(inStage);
    }

    public void updateWiConfirmedMoveStage(WiMoveStageEnum inStage) {
        setWiConfirmedMoveStage(inStage);
    }

    public void updateWiMoveKind(WiMoveKindEnum inKind) {
        setWiMoveKind(inKind);
    }

    public void updateWiMoveNumber(Double inMoveNumber) {
        setWiMoveNumber(inMoveNumber);
    }

    public void updateWiSequence(Long inSequence) {
        setWiSequence(inSequence);
    }

    public void updateWiActualSequence(long inSequence) {
        setWiActualSequence(inSequence);
    }

    public void updateWiWorkQueue(WorkQueue inWq) {
        setWiWorkQueue(inWq);
        setWiWqPkey(inWq == null ? null : inWq.getWqPkey());
    }

    public void updateWiPosition(LocPosition inPosition) {
        setWiPosition(inPosition);
    }

    /**
     * Moves the plan to inPosition, taking over its carrier location.
     */
    public void updatePosition(LocPosition inPosition) {
        setWiPosition(inPosition);
        if (inPosition != null) {
            setWiCarrierLocType(inPosition.getPosLocType());
            setWiCarrierLocId(inPosition.getPosLocId());
        }
        updateDoorDirBasedOnDestPos();
    }

    /**
     * Gives the move the default door direction of its destination unless a direction was asked for.
     */
    public void updateDoorDirBasedOnDestPos() {
        if (getWiDoorDirection() == null || DoorDirectionEnum.UNKNOWN.equals(getWiDoorDirection())) {
            setWiDoorDirection(getDefaultDoorDirForPos(getWiPosition()));
        }
    }

    public void updateWiCarrierLocId(String inId) {
        setWiCarrierLocId(inId);
    }

    public void updateWiCarrierLocType(LocTypeEnum inType) {
        setWiCarrierLocType(inType);
    }

    public void updateWiCraneLane(Long inLane) {
        setWiCraneLane(inLane);
    }

    public void updateWiEcStateFetch(WiEcStateEnum inState) {
        setWiEcStateFetch(inState);
    }

    public void updateWiEcStateItvDispatch(boolean inValue) {
        setWiEcStateItvDispatch(inValue);
    }

    public void updateWiIsN4ToCompleteMove(boolean inValue) {
        setWiIsN4ToCompleteMove(inValue);
    }

    public void updateWiIsTandemWithNext(boolean inValue) {
        setWiIsTandemWithNext(inValue);
    }

    public void updateWiIsTandemWithPrevious(boolean inValue) {
        setWiIsTandemWithPrevious(inValue);
    }

    public void updateWiItv(Che inItv) {
        setWiItv(inItv);
        setWiItvId(inItv == null ? null : inItv.getCheId());
    }

    public void updateWiSuspendState(WiSuspendStateEnum inState) {
        setWiSuspendState(inState);
    }

    public void updateWiTwinIntendedFetch(Boolean inValue) {
        setWiTwinIntendedFetch(inValue);
    }

    public void updateWiTwinIntendedCarry(Boolean inValue) {
        setWiTwinIntendedCarry(inValue);
    }

    public void updateWiTwinIntendedPut(Boolean inValue) {
        setWiTwinIntendedPut(inValue);
    }

    public void updateWiTwinWith(TwinWithEnum inTwinWith) {
        setWiTwinWith(inTwinWith);
    }

    public void updateHasActiveAlarm(boolean inActive) {
        setWiHasActiveAlarm(inActive);
    }

    public void updateAssignedChassisId(String inChassisId) {
        setWiAssignedChassId(inChassisId);
    }

    public void updateMvhsCarryCheId(String inId) {
        setMvhsCarryCheId(inId);
    }

    public void updateMvhsFetchCheId(String inId) {
        setMvhsFetchCheId(inId);
    }

    public void updateMvhsPutCheId(String inId) {
        setMvhsPutCheId(inId);
    }

    public void updateMvhsPutCheIndex(Long inIndex) {
        setMvhsPutCheIndex(inIndex);
    }

    public void updateMvhsCarryCheIndex(Long inIndex) {
        setMvhsCarryCheIndex(inIndex);
    }

    public void updateMvhsFetchCheIndex(Long inIndex) {
        setMvhsFetchCheIndex(inIndex);
    }

    public void updateMvhsTimeCarryComplete(Date inDate) {
        setMvhsTimeCarryComplete(inDate);
    }

    public void updateMvhsTimeDispatch(Date inDate) {
        setMvhsTimeDispatch(inDate);
    }

    public void updateMvhsTimeDischarge(Date inDate) {
        setMvhsTimeDischarge(inDate);
    }

    public void updateMvhsTimeFetch(Date inDate) {
        setMvhsTimeFetch(inDate);
    }

    public void setEstimatedMoveTime(Date inDate) {
        setWiEstimatedMoveTime(inDate);
    }

    /**
     * Completes this move for a test unit: the unit goes to the planned position.
     */
    public void completeForMockTestUnit() {
        UnitFacilityVisit ufv = getWiUfv();
        if (ufv != null && getWiPosition() != null) {
            ufv.setUfvLastKnownPosition(getWiPosition());
        }
        setWiMoveStage(WiMoveStageEnum.COMPLETE);
        setMvhsTimePut(new Date());
    }

    /**
     * Puts the plan of this move on the unit's visit to inCv.
     */
    public void syncPlannedInventory(CarrierVisit inCv) {
        UnitFacilityVisit ufv = getWiUfv();
        if (ufv != null && isVesselLoad()) {
            ufv.setUfvIntendedObCv(inCv);
        }
    }

    /**
     * A discharge of the unit whose vessel also loads it (restow or shift through the yard) plans work that the
     * next move of the unit repeats; those later planned moves to the same position are removed.
     */
    public void fetchAndDeleteSimilarWorkInstructionsDownstream() {
        for (WorkInstruction next = getNextWorkInstruction(); next != null; ) {
            WorkInstruction after = next.getNextWorkInstruction();
            if (next.isPlanned() && next.getWiMoveKind() == getWiMoveKind() && next.getWiPosition() != null
                && next.getWiPosition().equals(getWiPosition())) {
                HibernateApi.getInstance().delete(next);
            }
            next = after;
        }
    }

    // ---------------------------------------------------------------- references from XPS keys (upgrade)

    public WorkAssignment findCheWaFromGkeyOrPkey() {
        return getWiCheWorkAssignment() != null ? getWiCheWorkAssignment() : findWa(getWiCheWorkAssignmentPkey());
    }

    public WorkAssignment findItvWaFromGkeyOrPkey() {
        return getWiItvWorkAssignment() != null ? getWiItvWorkAssignment() : findWa(getWiItvWorkAssignmentPkey());
    }

    private static WorkAssignment findWa(Long inPkey) {
        return (WorkAssignment) findByField("WorkAssignment", "workassignmentPkey", inPkey);
    }

    private static Che findChe(Long inCheId) {
        return (Che) findByField("Che", "cheId", inCheId);
    }

    private static Object findByField(String inEntity, String inField, Object inValue) {
        if (inValue == null) {
            return null;
        }
        DomainQuery dq = QueryUtils.createDomainQuery(inEntity).addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf(inField), inValue));
        List found = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
        return found.isEmpty() ? null : found.get(0);
    }

    public void generateWqFromWqPkey() {
        if (getWiWorkQueue() == null && getWiWqPkey() != null) {
            Serializable yardGkey = getWiUyv() == null || getWiUyv().getUyvYard() == null ? null : getWiUyv().getUyvYard().getYrdGkey();
            setWiWorkQueue(WorkQueue.findByPkey(yardGkey, getWiWqPkey()));
        }
    }

    public void setShiftTargetFromTargetPkey() {
        if (getWiYardShiftTargetWiPkey() != null) {
            setWiYardShiftTargetWi((WorkInstruction) findByField("WorkInstruction", "wiPkey", getWiYardShiftTargetWiPkey()));
        }
    }

    public void setActualTwinFromActualTwinPkey() {
        if (getWiActualVesselTwinWiPkey() != null) {
            setWiActualVesselTwinWi((WorkInstruction) findByField("WorkInstruction", "wiPkey", getWiActualVesselTwinWiPkey()));
        }
    }

    public void setCheFromCheId() {
        setWiChe(findChe(getWiCheIndex()));
    }

    public void setCheFromCheId(Long inCheId) {
        setWiChe(findChe(inCheId));
    }

    public void setItvFromItvId() {
        setWiItv(findChe(getWiItvId()));
    }

    public void setIntendCheFromIntendCheId() {
        setWiIntendedChe(findChe(getWiIntendedCheIndex()));
    }

    public void setCheWaFromCheWaPkey() {
        setWiCheWorkAssignment(findWa(getWiCheWorkAssignmentPkey()));
    }

    public void setItvWaFromItvWaPkey() {
        setWiItvWorkAssignment(findWa(getWiItvWorkAssignmentPkey()));
    }
}
