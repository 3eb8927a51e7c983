/*
 * Holds the stored state of a work instruction as plain fields, each with one getter and one
 * setter, on an abstract base that extends HibernatingEntity. No method here computes anything or
 * checks its argument. Each getter hands back the field exactly as stored, and each setter
 * overwrites it, null included. getPrimaryKey reads through getWiGkey, so wiGkey is the value this
 * entity reports as its key. Several related objects sit beside a separate Long field for a
 * matching key, and no setter keeps such a pair in step.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.argo.business.atoms.WiTwistLockTypeEnum;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.argo.business.xps.model.WorkAssignment;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.DeckingRestrictionEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.TwinWithEnum;
import com.talbero.inventory.business.atoms.WiEcStateEnum;
import com.talbero.inventory.business.atoms.WiSuspendStateEnum;
import com.talbero.inventory.business.units.TbdUnit;
import com.talbero.inventory.business.units.UnitYardVisit;
import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of WorkInstruction; behaviour lives in the subclass.
 */
public abstract class WorkInstructionHbr extends HibernatingEntity implements Serializable {

    /**
     * Value reported by getPrimaryKey; it has no initializer, so an instance whose key was never
     * set reports null.
     */
    private Long wiGkey;
    /**
     * Kept apart from wiGkey and never read by getPrimaryKey; its setter is protected while its
     * getter is public.
     */
    private Long wiPkey;
    /**
     * A Double, unlike the Long sequence fields below, so it can carry a fractional part;
     * comparing it with wiSequence needs a conversion between boxed types.
     */
    private Double wiMoveNumber;
    /**
     * wiSequence and wiActualSequence have independent setters, and nothing here derives one from
     * the other.
     */
    private Long wiSequence;
    private Long wiActualSequence;
    /**
     * Starts null, like every enum field in this class, since none has an initializer.
     */
    private WiMoveKindEnum wiMoveKind;
    private WiMoveStageEnum wiMoveStage;
    /**
     * Shares WiMoveStageEnum with wiMoveStage but is stored and set on its own, so the two stages
     * can hold different values at the same time.
     */
    private WiMoveStageEnum wiConfirmedMoveStage;
    /**
     * wiUyv and wiTbdUnit are independent references; assigning one leaves the other as it was, so
     * both may be set or both null at once.
     */
    private UnitYardVisit wiUyv;
    private TbdUnit wiTbdUnit;
    /**
     * wiWorkQueue holds the object and wiWqPkey a Long beside it; neither setter touches the other
     * field.
     */
    private WorkQueue wiWorkQueue;
    private Long wiWqPkey;
    private Facility wiFacility;
    private LocPosition wiPosition;
    private LocTypeEnum wiCarrierLocType;
    private String wiCarrierLocId;
    /**
     * The Date fields hold mutable java.util.Date objects, and their getters and setters share the
     * same instance with the caller rather than a copy.
     */
    private Date wiTimeCreated;
    private Date wiTimeModified;
    private Long wiPlannerCreate;
    private Long wiPlannerModify;
    private Long wiArPkey;
    private Long wiEcHold;
    private Long wiCreateTool;
    private Long wiXpsObjectVersion;
    /**
     * wiEmtTimeHorizonMin and wiPushrateTimeOffset below are plain Longs with no unit or range
     * enforced here, so negative or null values are stored as given.
     */
    private Date wiEstimatedMoveTime;
    private Long wiEmtTimeHorizonMin;
    private Long wiPushrateTimeOffset;
    /**
     * String fields accept null and empty text alike; nothing here trims them or checks their
     * length.
     */
    private String wiServiceOrder;
    private Long wiPoolLevel;
    private String wiOriginalFromQual;
    private String wiAssignedChassId;
    private String wiYardMoveFilter;
    private String wiPairWith;
    private DoorDirectionEnum wiDoorDirection;
    private DeckingRestrictionEnum wiDeckingRestrict;
    private TwinWithEnum wiTwinWith;
    private WiSuspendStateEnum wiSuspendState;
    private WiTwistLockTypeEnum wiTwistLockType;
    /**
     * An enum, while the dispatch states below are Booleans, so the fetch state can take more than
     * two non-null values but the dispatch states only true or false.
     */
    private WiEcStateEnum wiEcStateFetch;
    /**
     * This flag and most of the Boolean flags after it start as Boolean.FALSE, so a new instance
     * reads false from their getters. A setter can still store null, after which unboxing the
     * getter result into a boolean throws NullPointerException.
     */
    private Boolean wiEcStateDispatch = Boolean.FALSE;
    private Boolean wiEcStateItvDispatch = Boolean.FALSE;
    private Boolean wiTwinIntendedFetch = Boolean.FALSE;
    private Boolean wiTwinIntendedCarry = Boolean.FALSE;
    private Boolean wiTwinIntendedPut = Boolean.FALSE;
    private Boolean wiIsLocked = Boolean.FALSE;
    private Boolean wiIsConfirmed = Boolean.FALSE;
    private Boolean wiIsDefiniteMove = Boolean.FALSE;
    private Boolean wiIsIncrementCraneLane = Boolean.FALSE;
    private Boolean wiIsBeingDeleted = Boolean.FALSE;
    private Boolean wiIsShouldBeSent = Boolean.FALSE;
    private Boolean wiIsSequencedByPWP = Boolean.FALSE;
    private Boolean wiIsIgnoreGateHold = Boolean.FALSE;
    private Boolean wiIsSwappableDelivery = Boolean.FALSE;
    private Boolean wiIsN4SpecifiedQueue = Boolean.FALSE;
    private Boolean wiIsTandemWithNext = Boolean.FALSE;
    private Boolean wiIsTandemWithPrevious = Boolean.FALSE;
    /**
     * Has no initializer, unlike the flags around it, so it starts null instead of Boolean.FALSE.
     */
    private Boolean wiIsBimSwappable;
    private Boolean wiIsStrictLoad = Boolean.FALSE;
    private Boolean wiIsImminentMove = Boolean.FALSE;
    private Boolean wiIsAlmostImminent = Boolean.FALSE;
    private Boolean wiIsAlmostCurrent = Boolean.FALSE;
    private Boolean wiIsDispatchHung = Boolean.FALSE;
    private Boolean wiIsExecutable = Boolean.FALSE;
    private Boolean wiIsBeingRehandled = Boolean.FALSE;
    private Boolean wiIsASCAbortedOnceAlready = Boolean.FALSE;
    private Boolean wiIsN4ToCompleteMove = Boolean.FALSE;
    private Boolean wiHasActiveAlarm = Boolean.FALSE;
    private Long wiTvGkey;
    private Long wiTranGkey;
    private Long wiTruckVisitRef;
    /**
     * An Integer rather than a Long, so its values fit the int range.
     */
    private Integer wiGateTranSeq;
    /**
     * wiIntendedCheIndex is a Long kept beside wiIntendedChe, and their setters are not linked.
     */
    private Long wiIntendedCheIndex;
    /**
     * wiIntendedChe, wiNominatedChe, wiAssignedYardCrane, wiChe and wiItv all share the type Che,
     * so the compiler cannot catch a Che stored in the wrong one of these slots.
     */
    private Che wiIntendedChe;
    private Che wiNominatedChe;
    private Che wiAssignedYardCrane;
    private Long wiYardCraneSequence;
    /**
     * Each WorkInstruction reference below sits next to a Long key field; the pair is set
     * independently, so the key may name a different instruction than the reference holds, or one
     * may be null while the other is set.
     */
    private Long wiActualVesselTwinWiPkey;
    private WorkInstruction wiActualVesselTwinWi;
    private Long wiYardShiftTargetWiPkey;
    private WorkInstruction wiYardShiftTargetWi;
    private Long wiSetAside;
    private Long wiMsgRef;
    private Long wiCheDispatchOrder;
    private Long wiItvDispatchOrder;
    private Long wiCraneLane;
    /**
     * Integer like wiGateTranSeq, whereas wiCraneLane beside it is a Long.
     */
    private Integer wiCraneLaneTier;
    /**
     * wiCheIndex with wiChe, wiItvId with wiItv, and each WorkAssignment key with its object form
     * pairs that no setter keeps in agreement.
     */
    private Long wiCheIndex;
    private Che wiChe;
    private Long wiItvId;
    private Che wiItv;
    private Long wiCheWorkAssignmentPkey;
    private WorkAssignment wiCheWorkAssignment;
    private Long wiItvWorkAssignmentPkey;
    private WorkAssignment wiItvWorkAssignment;
    /**
     * None of the mvhs fields has an initializer, so every one starts null, the Boolean ones
     * included.
     */
    private Long mvhsPowPkey;
    private Long mvhsPoolPkey;
    private Date mvhsTZArrivalTime;
    private Long mvhsDistToStart;
    private Long mvhsDistOfCarry;
    /**
     * The fetch, carry and put steps each get their own index, id, distance and dispatch time,
     * stored separately from wiCheIndex and wiChe; setting one of these leaves the others
     * unchanged.
     */
    private Long mvhsFetchCheIndex;
    private Long mvhsCarryCheIndex;
    private Long mvhsPutCheIndex;
    private String mvhsFetchCheId;
    private String mvhsCarryCheId;
    private String mvhsPutCheId;
    private Long mvhsFetchCheDistance;
    private Long mvhsCarryCheDistance;
    private Long mvhsPutCheDistance;
    private Date mvhsTimeDischarge;
    private Date mvhsTimeFetch;
    private Date mvhsTimePut;
    private Date mvhsTimeDispatch;
    private Date mvhsTimeCarryComplete;
    private Date mvhsTimeCarryCheFetchReady;
    private Date mvhsTimeCarryChePutReady;
    private Date mvhsTimeCarryCheDispatch;
    private Date mvhsTimeFetchCheDispatch;
    private Date mvhsTimePutCheDispatch;
    /**
     * These start null, unlike wiTwinIntendedFetch, wiTwinIntendedCarry and wiTwinIntendedPut,
     * which start as Boolean.FALSE.
     */
    private Boolean mvhsTwinFetch;
    private Boolean mvhsTwinCarry;
    private Boolean mvhsTwinPut;
    private Boolean mvhsTandemFetch;
    private Boolean mvhsTandemPut;
    /**
     * Starts null rather than zero, so a caller adding to it must handle the null case first.
     */
    private Long mvhsRehandleCount;

    /**
     * Goes through getWiGkey rather than the field, so a subclass override of getWiGkey also
     * changes the key reported here. The Long is returned unchanged as a Serializable, or null
     * when unset.
     */
    public Serializable getPrimaryKey() {
        return getWiGkey();
    }

    public Long getWiGkey() {
        return wiGkey;
    }

    /**
     * Public, unlike setWiPkey, so any caller can replace the value getPrimaryKey reports; nothing
     * rejects null or a change to a value already set.
     */
    public void setWiGkey(Long inValue) {
        wiGkey = inValue;
    }

    public Long getWiPkey() {
        return wiPkey;
    }

    /**
     * Because it is protected, code in another package can assign this value only from a subclass.
     */
    protected void setWiPkey(Long inValue) {
        wiPkey = inValue;
    }

    /**
     * Returns the boxed Double, null on a new instance, so arithmetic on the result needs a null
     * check first.
     */
    public Double getWiMoveNumber() {
        return wiMoveNumber;
    }

    public void setWiMoveNumber(Double inValue) {
        wiMoveNumber = inValue;
    }

    public Long getWiSequence() {
        return wiSequence;
    }

    public void setWiSequence(Long inValue) {
        wiSequence = inValue;
    }

    public Long getWiActualSequence() {
        return wiActualSequence;
    }

    public void setWiActualSequence(Long inValue) {
        wiActualSequence = inValue;
    }

    public WiMoveKindEnum getWiMoveKind() {
        return wiMoveKind;
    }

    public void setWiMoveKind(WiMoveKindEnum inValue) {
        wiMoveKind = inValue;
    }

    public WiMoveStageEnum getWiMoveStage() {
        return wiMoveStage;
    }

    /**
     * Overwrites only wiMoveStage; wiConfirmedMoveStage keeps its old value until
     * setWiConfirmedMoveStage is also called.
     */
    public void setWiMoveStage(WiMoveStageEnum inValue) {
        wiMoveStage = inValue;
    }

    public WiMoveStageEnum getWiConfirmedMoveStage() {
        return wiConfirmedMoveStage;
    }

    /**
     * Accepts any WiMoveStageEnum value or null with no comparison against wiMoveStage.
     */
    public void setWiConfirmedMoveStage(WiMoveStageEnum inValue) {
        wiConfirmedMoveStage = inValue;
    }

    public UnitYardVisit getWiUyv() {
        return wiUyv;
    }

    public void setWiUyv(UnitYardVisit inValue) {
        wiUyv = inValue;
    }

    public TbdUnit getWiTbdUnit() {
        return wiTbdUnit;
    }

    /**
     * Leaves wiUyv untouched, so calling this does not switch the instruction away from a unit
     * yard visit set earlier.
     */
    public void setWiTbdUnit(TbdUnit inValue) {
        wiTbdUnit = inValue;
    }

    public WorkQueue getWiWorkQueue() {
        return wiWorkQueue;
    }

    /**
     * wiWqPkey is not updated here; a caller that needs the key and the object to agree must call
     * setWiWqPkey as well.
     */
    public void setWiWorkQueue(WorkQueue inValue) {
        wiWorkQueue = inValue;
    }

    public Long getWiWqPkey() {
        return wiWqPkey;
    }

    public void setWiWqPkey(Long inValue) {
        wiWqPkey = inValue;
    }

    public Facility getWiFacility() {
        return wiFacility;
    }

    public void setWiFacility(Facility inValue) {
        wiFacility = inValue;
    }

    public LocPosition getWiPosition() {
        return wiPosition;
    }

    /**
     * Stores the LocPosition reference as given, and wiCarrierLocType and wiCarrierLocId are not
     * derived from it.
     */
    public void setWiPosition(LocPosition inValue) {
        wiPosition = inValue;
    }

    public LocTypeEnum getWiCarrierLocType() {
        return wiCarrierLocType;
    }

    public void setWiCarrierLocType(LocTypeEnum inValue) {
        wiCarrierLocType = inValue;
    }

    public String getWiCarrierLocId() {
        return wiCarrierLocId;
    }

    public void setWiCarrierLocId(String inValue) {
        wiCarrierLocId = inValue;
    }

    public Date getWiTimeCreated() {
        return wiTimeCreated;
    }

    /**
     * Keeps the caller's Date object itself, so later changes the caller makes to that object show
     * through getWiTimeCreated.
     */
    public void setWiTimeCreated(Date inValue) {
        wiTimeCreated = inValue;
    }

    public Date getWiTimeModified() {
        return wiTimeModified;
    }

    /**
     * Nothing in this class stamps this field when other setters run; it changes only through this
     * call.
     */
    public void setWiTimeModified(Date inValue) {
        wiTimeModified = inValue;
    }

    public Long getWiPlannerCreate() {
        return wiPlannerCreate;
    }

    public void setWiPlannerCreate(Long inValue) {
        wiPlannerCreate = inValue;
    }

    public Long getWiPlannerModify() {
        return wiPlannerModify;
    }

    public void setWiPlannerModify(Long inValue) {
        wiPlannerModify = inValue;
    }

    public Long getWiArPkey() {
        return wiArPkey;
    }

    public void setWiArPkey(Long inValue) {
        wiArPkey = inValue;
    }

    public Long getWiEcHold() {
        return wiEcHold;
    }

    public void setWiEcHold(Long inValue) {
        wiEcHold = inValue;
    }

    public Long getWiCreateTool() {
        return wiCreateTool;
    }

    public void setWiCreateTool(Long inValue) {
        wiCreateTool = inValue;
    }

    /**
     * Returns null on a new instance, since the field has no initializer and no setter here
     * increments it.
     */
    public Long getWiXpsObjectVersion() {
        return wiXpsObjectVersion;
    }

    public void setWiXpsObjectVersion(Long inValue) {
        wiXpsObjectVersion = inValue;
    }

    public Date getWiEstimatedMoveTime() {
        return wiEstimatedMoveTime;
    }

    public void setWiEstimatedMoveTime(Date inValue) {
        wiEstimatedMoveTime = inValue;
    }

    public Long getWiEmtTimeHorizonMin() {
        return wiEmtTimeHorizonMin;
    }

    public void setWiEmtTimeHorizonMin(Long inValue) {
        wiEmtTimeHorizonMin = inValue;
    }

    public Long getWiPushrateTimeOffset() {
        return wiPushrateTimeOffset;
    }

    public void setWiPushrateTimeOffset(Long inValue) {
        wiPushrateTimeOffset = inValue;
    }

    public String getWiServiceOrder() {
        return wiServiceOrder;
    }

    public void setWiServiceOrder(String inValue) {
        wiServiceOrder = inValue;
    }

    public Long getWiPoolLevel() {
        return wiPoolLevel;
    }

    public void setWiPoolLevel(Long inValue) {
        wiPoolLevel = inValue;
    }

    public String getWiOriginalFromQual() {
        return wiOriginalFromQual;
    }

    public void setWiOriginalFromQual(String inValue) {
        wiOriginalFromQual = inValue;
    }

    public String getWiAssignedChassId() {
        return wiAssignedChassId;
    }

    public void setWiAssignedChassId(String inValue) {
        wiAssignedChassId = inValue;
    }

    public String getWiYardMoveFilter() {
        return wiYardMoveFilter;
    }

    public void setWiYardMoveFilter(String inValue) {
        wiYardMoveFilter = inValue;
    }

    public String getWiPairWith() {
        return wiPairWith;
    }

    public void setWiPairWith(String inValue) {
        wiPairWith = inValue;
    }

    public DoorDirectionEnum getWiDoorDirection() {
        return wiDoorDirection;
    }

    public void setWiDoorDirection(DoorDirectionEnum inValue) {
        wiDoorDirection = inValue;
    }

    public DeckingRestrictionEnum getWiDeckingRestrict() {
        return wiDeckingRestrict;
    }

    public void setWiDeckingRestrict(DeckingRestrictionEnum inValue) {
        wiDeckingRestrict = inValue;
    }

    public TwinWithEnum getWiTwinWith() {
        return wiTwinWith;
    }

    public void setWiTwinWith(TwinWithEnum inValue) {
        wiTwinWith = inValue;
    }

    public WiSuspendStateEnum getWiSuspendState() {
        return wiSuspendState;
    }

    /**
     * Takes null as well as any enum value; the class attaches no other effect to changing the
     * suspend state.
     */
    public void setWiSuspendState(WiSuspendStateEnum inValue) {
        wiSuspendState = inValue;
    }

    public WiTwistLockTypeEnum getWiTwistLockType() {
        return wiTwistLockType;
    }

    public void setWiTwistLockType(WiTwistLockTypeEnum inValue) {
        wiTwistLockType = inValue;
    }

    public WiEcStateEnum getWiEcStateFetch() {
        return wiEcStateFetch;
    }

    public void setWiEcStateFetch(WiEcStateEnum inValue) {
        wiEcStateFetch = inValue;
    }

    /**
     * On a new instance this returns Boolean.FALSE; after setWiEcStateDispatch(null) it returns
     * null.
     */
    public Boolean getWiEcStateDispatch() {
        return wiEcStateDispatch;
    }

    public void setWiEcStateDispatch(Boolean inValue) {
        wiEcStateDispatch = inValue;
    }

    public Boolean getWiEcStateItvDispatch() {
        return wiEcStateItvDispatch;
    }

    public void setWiEcStateItvDispatch(Boolean inValue) {
        wiEcStateItvDispatch = inValue;
    }

    public Boolean getWiTwinIntendedFetch() {
        return wiTwinIntendedFetch;
    }

    public void setWiTwinIntendedFetch(Boolean inValue) {
        wiTwinIntendedFetch = inValue;
    }

    public Boolean getWiTwinIntendedCarry() {
        return wiTwinIntendedCarry;
    }

    public void setWiTwinIntendedCarry(Boolean inValue) {
        wiTwinIntendedCarry = inValue;
    }

    public Boolean getWiTwinIntendedPut() {
        return wiTwinIntendedPut;
    }

    public void setWiTwinIntendedPut(Boolean inValue) {
        wiTwinIntendedPut = inValue;
    }

    /**
     * Gives Boolean.FALSE on a new instance, so both Boolean.TRUE.equals(getWiIsLocked()) and
     * unboxing yield false. After setWiIsLocked(null), only the equals form avoids an exception.
     */
    public Boolean getWiIsLocked() {
        return wiIsLocked;
    }

    public void setWiIsLocked(Boolean inValue) {
        wiIsLocked = inValue;
    }

    public Boolean getWiIsConfirmed() {
        return wiIsConfirmed;
    }

    public void setWiIsConfirmed(Boolean inValue) {
        wiIsConfirmed = inValue;
    }

    public Boolean getWiIsDefiniteMove() {
        return wiIsDefiniteMove;
    }

    public void setWiIsDefiniteMove(Boolean inValue) {
        wiIsDefiniteMove = inValue;
    }

    public Boolean getWiIsIncrementCraneLane() {
        return wiIsIncrementCraneLane;
    }

    public void setWiIsIncrementCraneLane(Boolean inValue) {
        wiIsIncrementCraneLane = inValue;
    }

    public Boolean getWiIsBeingDeleted() {
        return wiIsBeingDeleted;
    }

    /**
     * Only records the flag; setting it true starts no other step in this class.
     */
    public void setWiIsBeingDeleted(Boolean inValue) {
        wiIsBeingDeleted = inValue;
    }

    public Boolean getWiIsShouldBeSent() {
        return wiIsShouldBeSent;
    }

    public void setWiIsShouldBeSent(Boolean inValue) {
        wiIsShouldBeSent = inValue;
    }

    public Boolean getWiIsSequencedByPWP() {
        return wiIsSequencedByPWP;
    }

    public void setWiIsSequencedByPWP(Boolean inValue) {
        wiIsSequencedByPWP = inValue;
    }

    public Boolean getWiIsIgnoreGateHold() {
        return wiIsIgnoreGateHold;
    }

    public void setWiIsIgnoreGateHold(Boolean inValue) {
        wiIsIgnoreGateHold = inValue;
    }

    public Boolean getWiIsSwappableDelivery() {
        return wiIsSwappableDelivery;
    }

    public void setWiIsSwappableDelivery(Boolean inValue) {
        wiIsSwappableDelivery = inValue;
    }

    public Boolean getWiIsN4SpecifiedQueue() {
        return wiIsN4SpecifiedQueue;
    }

    public void setWiIsN4SpecifiedQueue(Boolean inValue) {
        wiIsN4SpecifiedQueue = inValue;
    }

    public Boolean getWiIsTandemWithNext() {
        return wiIsTandemWithNext;
    }

    /**
     * Touches only this instance, so the matching flag on any neighbouring instruction is left for
     * the caller to set.
     */
    public void setWiIsTandemWithNext(Boolean inValue) {
        wiIsTandemWithNext = inValue;
    }

    public Boolean getWiIsTandemWithPrevious() {
        return wiIsTandemWithPrevious;
    }

    public void setWiIsTandemWithPrevious(Boolean inValue) {
        wiIsTandemWithPrevious = inValue;
    }

    /**
     * Returns null on a new instance, whereas getWiIsStrictLoad beside it returns Boolean.FALSE,
     * so callers that unbox this one need a null check even before any setter runs.
     */
    public Boolean getWiIsBimSwappable() {
        return wiIsBimSwappable;
    }

    public void setWiIsBimSwappable(Boolean inValue) {
        wiIsBimSwappable = inValue;
    }

    public Boolean getWiIsStrictLoad() {
        return wiIsStrictLoad;
    }

    public void setWiIsStrictLoad(Boolean inValue) {
        wiIsStrictLoad = inValue;
    }

    public Boolean getWiIsImminentMove() {
        return wiIsImminentMove;
    }

    public void setWiIsImminentMove(Boolean inValue) {
        wiIsImminentMove = inValue;
    }

    public Boolean getWiIsAlmostImminent() {
        return wiIsAlmostImminent;
    }

    public void setWiIsAlmostImminent(Boolean inValue) {
        wiIsAlmostImminent = inValue;
    }

    public Boolean getWiIsAlmostCurrent() {
        return wiIsAlmostCurrent;
    }

    public void setWiIsAlmostCurrent(Boolean inValue) {
        wiIsAlmostCurrent = inValue;
    }

    public Boolean getWiIsDispatchHung() {
        return wiIsDispatchHung;
    }

    public void setWiIsDispatchHung(Boolean inValue) {
        wiIsDispatchHung = inValue;
    }

    public Boolean getWiIsExecutable() {
        return wiIsExecutable;
    }

    public void setWiIsExecutable(Boolean inValue) {
        wiIsExecutable = inValue;
    }

    public Boolean getWiIsBeingRehandled() {
        return wiIsBeingRehandled;
    }

    public void setWiIsBeingRehandled(Boolean inValue) {
        wiIsBeingRehandled = inValue;
    }

    public Boolean getWiIsASCAbortedOnceAlready() {
        return wiIsASCAbortedOnceAlready;
    }

    public void setWiIsASCAbortedOnceAlready(Boolean inValue) {
        wiIsASCAbortedOnceAlready = inValue;
    }

    public Boolean getWiIsN4ToCompleteMove() {
        return wiIsN4ToCompleteMove;
    }

    public void setWiIsN4ToCompleteMove(Boolean inValue) {
        wiIsN4ToCompleteMove = inValue;
    }

    public Boolean getWiHasActiveAlarm() {
        return wiHasActiveAlarm;
    }

    public void setWiHasActiveAlarm(Boolean inValue) {
        wiHasActiveAlarm = inValue;
    }

    public Long getWiTvGkey() {
        return wiTvGkey;
    }

    public void setWiTvGkey(Long inValue) {
        wiTvGkey = inValue;
    }

    public Long getWiTranGkey() {
        return wiTranGkey;
    }

    public void setWiTranGkey(Long inValue) {
        wiTranGkey = inValue;
    }

    public Long getWiTruckVisitRef() {
        return wiTruckVisitRef;
    }

    /**
     * Independent of wiTvGkey, so the two truck visit values can differ.
     */
    public void setWiTruckVisitRef(Long inValue) {
        wiTruckVisitRef = inValue;
    }

    public Integer getWiGateTranSeq() {
        return wiGateTranSeq;
    }

    /**
     * Takes an Integer, so a caller holding a Long must narrow it before passing it in.
     */
    public void setWiGateTranSeq(Integer inValue) {
        wiGateTranSeq = inValue;
    }

    public Long getWiIntendedCheIndex() {
        return wiIntendedCheIndex;
    }

    public void setWiIntendedCheIndex(Long inValue) {
        wiIntendedCheIndex = inValue;
    }

    public Che getWiIntendedChe() {
        return wiIntendedChe;
    }

    /**
     * wiIntendedCheIndex is not changed here, so the index and the Che can drift apart unless both
     * setters are called.
     */
    public void setWiIntendedChe(Che inValue) {
        wiIntendedChe = inValue;
    }

    public Che getWiNominatedChe() {
        return wiNominatedChe;
    }

    public void setWiNominatedChe(Che inValue) {
        wiNominatedChe = inValue;
    }

    public Che getWiAssignedYardCrane() {
        return wiAssignedYardCrane;
    }

    public void setWiAssignedYardCrane(Che inValue) {
        wiAssignedYardCrane = inValue;
    }

    public Long getWiYardCraneSequence() {
        return wiYardCraneSequence;
    }

    public void setWiYardCraneSequence(Long inValue) {
        wiYardCraneSequence = inValue;
    }

    public Long getWiActualVesselTwinWiPkey() {
        return wiActualVesselTwinWiPkey;
    }

    public void setWiActualVesselTwinWiPkey(Long inValue) {
        wiActualVesselTwinWiPkey = inValue;
    }

    public WorkInstruction getWiActualVesselTwinWi() {
        return wiActualVesselTwinWi;
    }

    /**
     * wiActualVesselTwinWiPkey is left as it was; set it separately when the key must match this
     * reference.
     */
    public void setWiActualVesselTwinWi(WorkInstruction inValue) {
        wiActualVesselTwinWi = inValue;
    }

    public Long getWiYardShiftTargetWiPkey() {
        return wiYardShiftTargetWiPkey;
    }

    public void setWiYardShiftTargetWiPkey(Long inValue) {
        wiYardShiftTargetWiPkey = inValue;
    }

    public WorkInstruction getWiYardShiftTargetWi() {
        return wiYardShiftTargetWi;
    }

    /**
     * Stores the reference as given, and nothing here stops it from pointing at this same
     * instance.
     */
    public void setWiYardShiftTargetWi(WorkInstruction inValue) {
        wiYardShiftTargetWi = inValue;
    }

    public Long getWiSetAside() {
        return wiSetAside;
    }

    /**
     * A Long, not a Boolean like the flags, so it can hold any number or null.
     */
    public void setWiSetAside(Long inValue) {
        wiSetAside = inValue;
    }

    public Long getWiMsgRef() {
        return wiMsgRef;
    }

    public void setWiMsgRef(Long inValue) {
        wiMsgRef = inValue;
    }

    public Long getWiCheDispatchOrder() {
        return wiCheDispatchOrder;
    }

    public void setWiCheDispatchOrder(Long inValue) {
        wiCheDispatchOrder = inValue;
    }

    public Long getWiItvDispatchOrder() {
        return wiItvDispatchOrder;
    }

    public void setWiItvDispatchOrder(Long inValue) {
        wiItvDispatchOrder = inValue;
    }

    public Long getWiCraneLane() {
        return wiCraneLane;
    }

    public void setWiCraneLane(Long inValue) {
        wiCraneLane = inValue;
    }

    public Integer getWiCraneLaneTier() {
        return wiCraneLaneTier;
    }

    /**
     * Stores a tier as given, with no bounds tied to wiCraneLane.
     */
    public void setWiCraneLaneTier(Integer inValue) {
        wiCraneLaneTier = inValue;
    }

    public Long getWiCheIndex() {
        return wiCheIndex;
    }

    public void setWiCheIndex(Long inValue) {
        wiCheIndex = inValue;
    }

    public Che getWiChe() {
        return wiChe;
    }

    /**
     * Leaves wiCheIndex unchanged, so getWiCheIndex may still return a value for a different or
     * earlier Che.
     */
    public void setWiChe(Che inValue) {
        wiChe = inValue;
    }

    public Long getWiItvId() {
        return wiItvId;
    }

    public void setWiItvId(Long inValue) {
        wiItvId = inValue;
    }

    public Che getWiItv() {
        return wiItv;
    }

    /**
     * wiItvId is not refreshed from the new Che; the two are set through separate calls.
     */
    public void setWiItv(Che inValue) {
        wiItv = inValue;
    }

    public Long getWiCheWorkAssignmentPkey() {
        return wiCheWorkAssignmentPkey;
    }

    public void setWiCheWorkAssignmentPkey(Long inValue) {
        wiCheWorkAssignmentPkey = inValue;
    }

    public WorkAssignment getWiCheWorkAssignment() {
        return wiCheWorkAssignment;
    }

    /**
     * wiCheWorkAssignmentPkey keeps its old value after this call.
     */
    public void setWiCheWorkAssignment(WorkAssignment inValue) {
        wiCheWorkAssignment = inValue;
    }

    public Long getWiItvWorkAssignmentPkey() {
        return wiItvWorkAssignmentPkey;
    }

    public void setWiItvWorkAssignmentPkey(Long inValue) {
        wiItvWorkAssignmentPkey = inValue;
    }

    public WorkAssignment getWiItvWorkAssignment() {
        return wiItvWorkAssignment;
    }

    /**
     * wiItvWorkAssignmentPkey is not touched, matching the pattern of the Che assignment pair.
     */
    public void setWiItvWorkAssignment(WorkAssignment inValue) {
        wiItvWorkAssignment = inValue;
    }

    public Long getMvhsPowPkey() {
        return mvhsPowPkey;
    }

    /**
     * mvhsPowPkey and mvhsPoolPkey are plain Longs and are not checked against any related object.
     */
    public void setMvhsPowPkey(Long inValue) {
        mvhsPowPkey = inValue;
    }

    public Long getMvhsPoolPkey() {
        return mvhsPoolPkey;
    }

    public void setMvhsPoolPkey(Long inValue) {
        mvhsPoolPkey = inValue;
    }

    public Date getMvhsTZArrivalTime() {
        return mvhsTZArrivalTime;
    }

    public void setMvhsTZArrivalTime(Date inValue) {
        mvhsTZArrivalTime = inValue;
    }

    public Long getMvhsDistToStart() {
        return mvhsDistToStart;
    }

    /**
     * Distance values are plain Longs with no sign or range check, so a negative or null distance
     * is stored as given.
     */
    public void setMvhsDistToStart(Long inValue) {
        mvhsDistToStart = inValue;
    }

    public Long getMvhsDistOfCarry() {
        return mvhsDistOfCarry;
    }

    public void setMvhsDistOfCarry(Long inValue) {
        mvhsDistOfCarry = inValue;
    }

    public Long getMvhsFetchCheIndex() {
        return mvhsFetchCheIndex;
    }

    /**
     * Independent of wiCheIndex and of the carry and put indexes, so a move can record a different
     * value for each step.
     */
    public void setMvhsFetchCheIndex(Long inValue) {
        mvhsFetchCheIndex = inValue;
    }

    public Long getMvhsCarryCheIndex() {
        return mvhsCarryCheIndex;
    }

    public void setMvhsCarryCheIndex(Long inValue) {
        mvhsCarryCheIndex = inValue;
    }

    public Long getMvhsPutCheIndex() {
        return mvhsPutCheIndex;
    }

    public void setMvhsPutCheIndex(Long inValue) {
        mvhsPutCheIndex = inValue;
    }

    public String getMvhsFetchCheId() {
        return mvhsFetchCheId;
    }

    /**
     * The id and the index of the same step are separate fields, and neither setter fills in the
     * other.
     */
    public void setMvhsFetchCheId(String inValue) {
        mvhsFetchCheId = inValue;
    }

    public String getMvhsCarryCheId() {
        return mvhsCarryCheId;
    }

    public void setMvhsCarryCheId(String inValue) {
        mvhsCarryCheId = inValue;
    }

    public String getMvhsPutCheId() {
        return mvhsPutCheId;
    }

    public void setMvhsPutCheId(String inValue) {
        mvhsPutCheId = inValue;
    }

    public Long getMvhsFetchCheDistance() {
        return mvhsFetchCheDistance;
    }

    public void setMvhsFetchCheDistance(Long inValue) {
        mvhsFetchCheDistance = inValue;
    }

    public Long getMvhsCarryCheDistance() {
        return mvhsCarryCheDistance;
    }

    public void setMvhsCarryCheDistance(Long inValue) {
        mvhsCarryCheDistance = inValue;
    }

    public Long getMvhsPutCheDistance() {
        return mvhsPutCheDistance;
    }

    public void setMvhsPutCheDistance(Long inValue) {
        mvhsPutCheDistance = inValue;
    }

    public Date getMvhsTimeDischarge() {
        return mvhsTimeDischarge;
    }

    /**
     * Shares the caller's Date object like the other time setters, and none of these time setters
     * checks order against the others.
     */
    public void setMvhsTimeDischarge(Date inValue) {
        mvhsTimeDischarge = inValue;
    }

    public Date getMvhsTimeFetch() {
        return mvhsTimeFetch;
    }

    public void setMvhsTimeFetch(Date inValue) {
        mvhsTimeFetch = inValue;
    }

    public Date getMvhsTimePut() {
        return mvhsTimePut;
    }

    public void setMvhsTimePut(Date inValue) {
        mvhsTimePut = inValue;
    }

    public Date getMvhsTimeDispatch() {
        return mvhsTimeDispatch;
    }

    public void setMvhsTimeDispatch(Date inValue) {
        mvhsTimeDispatch = inValue;
    }

    public Date getMvhsTimeCarryComplete() {
        return mvhsTimeCarryComplete;
    }

    /**
     * No step here checks that the carry completes after the fetch or before the put; times are
     * stored in whatever order they are set.
     */
    public void setMvhsTimeCarryComplete(Date inValue) {
        mvhsTimeCarryComplete = inValue;
    }

    public Date getMvhsTimeCarryCheFetchReady() {
        return mvhsTimeCarryCheFetchReady;
    }

    public void setMvhsTimeCarryCheFetchReady(Date inValue) {
        mvhsTimeCarryCheFetchReady = inValue;
    }

    public Date getMvhsTimeCarryChePutReady() {
        return mvhsTimeCarryChePutReady;
    }

    public void setMvhsTimeCarryChePutReady(Date inValue) {
        mvhsTimeCarryChePutReady = inValue;
    }

    public Date getMvhsTimeCarryCheDispatch() {
        return mvhsTimeCarryCheDispatch;
    }

    public void setMvhsTimeCarryCheDispatch(Date inValue) {
        mvhsTimeCarryCheDispatch = inValue;
    }

    public Date getMvhsTimeFetchCheDispatch() {
        return mvhsTimeFetchCheDispatch;
    }

    public void setMvhsTimeFetchCheDispatch(Date inValue) {
        mvhsTimeFetchCheDispatch = inValue;
    }

    public Date getMvhsTimePutCheDispatch() {
        return mvhsTimePutCheDispatch;
    }

    public void setMvhsTimePutCheDispatch(Date inValue) {
        mvhsTimePutCheDispatch = inValue;
    }

    /**
     * Returns null on a new instance, while getWiTwinIntendedFetch returns Boolean.FALSE, so the
     * two fetch flags need different null handling.
     */
    public Boolean getMvhsTwinFetch() {
        return mvhsTwinFetch;
    }

    public void setMvhsTwinFetch(Boolean inValue) {
        mvhsTwinFetch = inValue;
    }

    public Boolean getMvhsTwinCarry() {
        return mvhsTwinCarry;
    }

    public void setMvhsTwinCarry(Boolean inValue) {
        mvhsTwinCarry = inValue;
    }

    public Boolean getMvhsTwinPut() {
        return mvhsTwinPut;
    }

    public void setMvhsTwinPut(Boolean inValue) {
        mvhsTwinPut = inValue;
    }

    public Boolean getMvhsTandemFetch() {
        return mvhsTandemFetch;
    }

    /**
     * mvhsTandemFetch and mvhsTandemPut have no carry counterpart, unlike the twin flags, which
     * cover fetch, carry and put.
     */
    public void setMvhsTandemFetch(Boolean inValue) {
        mvhsTandemFetch = inValue;
    }

    public Boolean getMvhsTandemPut() {
        return mvhsTandemPut;
    }

    public void setMvhsTandemPut(Boolean inValue) {
        mvhsTandemPut = inValue;
    }

    /**
     * Returns null until set. A caller counting one more rehandle must treat null as a start
     * value; for a stored 2 it would pass 3 back to setMvhsRehandleCount.
     */
    public Long getMvhsRehandleCount() {
        return mvhsRehandleCount;
    }

    /**
     * Accepts any Long, including null or a negative number, without comparing it to the previous
     * count.
     */
    public void setMvhsRehandleCount(Long inValue) {
        mvhsRehandleCount = inValue;
    }
}
