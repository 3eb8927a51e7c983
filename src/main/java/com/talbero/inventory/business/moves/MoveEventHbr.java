/*
 * Holds the persisted state of one move event as plain fields, each paired with a getter that
 * returns the stored value and a setter that replaces it, with no validation, defaults or derived
 * values. Every setter writes only its own field, so values that belong together must be kept
 * consistent by callers: a Che and its login name, the from and to positions, or the several
 * timestamps of a move. The class is abstract and extends Event, so instances exist only through a
 * subclass.
 */
package com.talbero.inventory.business.moves;

import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.xps.model.Che;
import com.talbero.services.business.event.Event;
import com.talbero.inventory.business.units.UnitFacilityVisit;
import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of MoveEvent; behaviour lives in the subclass.
 */
public abstract class MoveEventHbr extends Event implements Serializable {

    /**
     * None of the fields below has an initializer in this class, so each is null until its setter
     * is called.
     */
    private WiMoveKindEnum mveMoveKind;
    /**
     * Holds a reference to the unit facility visit entity as passed in; nothing here checks that
     * it matches the carrier or positions.
     */
    private UnitFacilityVisit mveUfv;
    /**
     * The from and to positions are independent: either may be null, and nothing checks that they
     * differ.
     */
    private LocPosition mveFromPosition;
    private LocPosition mveToPosition;
    private CarrierVisit mveCarrier;
    private ScopedBizUnit mveLineSnapshot;
    private UnitCategoryEnum mveCategory;
    private FreightKindEnum mveFreightKind;
    /**
     * Boolean rather than boolean, so there are three states: null (never set), TRUE and FALSE.
     */
    private Boolean mveExclude;
    /**
     * These Long values accept null, zero or negative numbers unchanged; null means not recorded
     * and is not the same as 0.
     */
    private Long mveDistToStart;
    private Long mveDistOfCarry;
    private Long mveRehandleCount;
    /**
     * String fields store whatever is passed in, including null or an empty string.
     */
    private String mveRestowAccount;
    private String mveServiceOrder;
    private String mveRestowReason;
    private Boolean mveIsDischargeForRestow;
    /**
     * The login names are separate from the Che references below; setting a Che does not fill in
     * its login name, and the reverse does not happen either.
     */
    private String mveCheCarryLoginName;
    private String mveCheFetchLoginName;
    private String mveChePutLoginName;
    private Che mveCheFetch;
    private Che mveCheCarry;
    private Che mveChePut;
    /**
     * The quay crane has no matching login name field, unlike the fetch, carry and put machines.
     */
    private Che mveCheQuayCrane;
    /**
     * The Date fields hold mutable java.util.Date objects by reference, and nothing here checks
     * that they are in any order.
     */
    private Date mveTimeDischarge;
    private Date mveTimeFetch;
    private Date mveTimePut;
    private Date mveTimeDispatch;
    private Date mveTimeCarryComplete;
    private Date mveTimeCarryCheFetchReady;
    private Date mveTimeCarryChePutReady;
    private Date mveTimeCarryCheDispatch;
    private Date mveTimeFetchCheDispatch;
    private Date mveTZArrivalTime;
    /**
     * Nullable like the other Boolean fields; null is distinct from FALSE.
     */
    private Boolean mveTwinFetch;
    private Boolean mveTwinCarry;
    private Boolean mveTwinPut;
    private Boolean mveProcessed;
    private String mveClusterNodeId;
    private String mvePOW;
    private String mveBerth;

    public WiMoveKindEnum getMveMoveKind() {
        return mveMoveKind;
    }

    public void setMveMoveKind(WiMoveKindEnum inValue) {
        mveMoveKind = inValue;
    }

    public UnitFacilityVisit getMveUfv() {
        return mveUfv;
    }

    public void setMveUfv(UnitFacilityVisit inValue) {
        mveUfv = inValue;
    }

    public LocPosition getMveFromPosition() {
        return mveFromPosition;
    }

    public void setMveFromPosition(LocPosition inValue) {
        mveFromPosition = inValue;
    }

    public LocPosition getMveToPosition() {
        return mveToPosition;
    }

    public void setMveToPosition(LocPosition inValue) {
        mveToPosition = inValue;
    }

    public CarrierVisit getMveCarrier() {
        return mveCarrier;
    }

    public void setMveCarrier(CarrierVisit inValue) {
        mveCarrier = inValue;
    }

    public ScopedBizUnit getMveLineSnapshot() {
        return mveLineSnapshot;
    }

    public void setMveLineSnapshot(ScopedBizUnit inValue) {
        mveLineSnapshot = inValue;
    }

    public UnitCategoryEnum getMveCategory() {
        return mveCategory;
    }

    public void setMveCategory(UnitCategoryEnum inValue) {
        mveCategory = inValue;
    }

    public FreightKindEnum getMveFreightKind() {
        return mveFreightKind;
    }

    public void setMveFreightKind(FreightKindEnum inValue) {
        mveFreightKind = inValue;
    }

    /**
     * May return null; unboxing the result directly, as in an if condition, throws
     * NullPointerException when the flag was never set, whereas Boolean.TRUE.equals(...) treats
     * null as false.
     */
    public Boolean getMveExclude() {
        return mveExclude;
    }

    public void setMveExclude(Boolean inValue) {
        mveExclude = inValue;
    }

    public Long getMveDistToStart() {
        return mveDistToStart;
    }

    public void setMveDistToStart(Long inValue) {
        mveDistToStart = inValue;
    }

    public Long getMveDistOfCarry() {
        return mveDistOfCarry;
    }

    public void setMveDistOfCarry(Long inValue) {
        mveDistOfCarry = inValue;
    }

    /**
     * Returns null when no count was recorded, so callers adding to it must handle null before
     * unboxing.
     */
    public Long getMveRehandleCount() {
        return mveRehandleCount;
    }

    public void setMveRehandleCount(Long inValue) {
        mveRehandleCount = inValue;
    }

    public String getMveRestowAccount() {
        return mveRestowAccount;
    }

    public void setMveRestowAccount(String inValue) {
        mveRestowAccount = inValue;
    }

    public String getMveServiceOrder() {
        return mveServiceOrder;
    }

    public void setMveServiceOrder(String inValue) {
        mveServiceOrder = inValue;
    }

    public String getMveRestowReason() {
        return mveRestowReason;
    }

    public void setMveRestowReason(String inValue) {
        mveRestowReason = inValue;
    }

    public Boolean getMveIsDischargeForRestow() {
        return mveIsDischargeForRestow;
    }

    public void setMveIsDischargeForRestow(Boolean inValue) {
        mveIsDischargeForRestow = inValue;
    }

    public String getMveCheCarryLoginName() {
        return mveCheCarryLoginName;
    }

    public void setMveCheCarryLoginName(String inValue) {
        mveCheCarryLoginName = inValue;
    }

    public String getMveCheFetchLoginName() {
        return mveCheFetchLoginName;
    }

    public void setMveCheFetchLoginName(String inValue) {
        mveCheFetchLoginName = inValue;
    }

    public String getMveChePutLoginName() {
        return mveChePutLoginName;
    }

    public void setMveChePutLoginName(String inValue) {
        mveChePutLoginName = inValue;
    }

    public Che getMveCheFetch() {
        return mveCheFetch;
    }

    /**
     * Replaces only the Che reference; mveCheFetchLoginName keeps whatever value it held before.
     */
    public void setMveCheFetch(Che inValue) {
        mveCheFetch = inValue;
    }

    public Che getMveCheCarry() {
        return mveCheCarry;
    }

    public void setMveCheCarry(Che inValue) {
        mveCheCarry = inValue;
    }

    public Che getMveChePut() {
        return mveChePut;
    }

    public void setMveChePut(Che inValue) {
        mveChePut = inValue;
    }

    public Che getMveCheQuayCrane() {
        return mveCheQuayCrane;
    }

    public void setMveCheQuayCrane(Che inValue) {
        mveCheQuayCrane = inValue;
    }

    /**
     * Returns the stored Date instance itself, so calling setTime on the result changes this
     * event's discharge time.
     */
    public Date getMveTimeDischarge() {
        return mveTimeDischarge;
    }

    public void setMveTimeDischarge(Date inValue) {
        mveTimeDischarge = inValue;
    }

    public Date getMveTimeFetch() {
        return mveTimeFetch;
    }

    public void setMveTimeFetch(Date inValue) {
        mveTimeFetch = inValue;
    }

    public Date getMveTimePut() {
        return mveTimePut;
    }

    /**
     * Stores the caller's Date object without copying it, so later changes made through that
     * object show up here.
     */
    public void setMveTimePut(Date inValue) {
        mveTimePut = inValue;
    }

    public Date getMveTimeDispatch() {
        return mveTimeDispatch;
    }

    public void setMveTimeDispatch(Date inValue) {
        mveTimeDispatch = inValue;
    }

    public Date getMveTimeCarryComplete() {
        return mveTimeCarryComplete;
    }

    public void setMveTimeCarryComplete(Date inValue) {
        mveTimeCarryComplete = inValue;
    }

    public Date getMveTimeCarryCheFetchReady() {
        return mveTimeCarryCheFetchReady;
    }

    public void setMveTimeCarryCheFetchReady(Date inValue) {
        mveTimeCarryCheFetchReady = inValue;
    }

    public Date getMveTimeCarryChePutReady() {
        return mveTimeCarryChePutReady;
    }

    public void setMveTimeCarryChePutReady(Date inValue) {
        mveTimeCarryChePutReady = inValue;
    }

    public Date getMveTimeCarryCheDispatch() {
        return mveTimeCarryCheDispatch;
    }

    public void setMveTimeCarryCheDispatch(Date inValue) {
        mveTimeCarryCheDispatch = inValue;
    }

    public Date getMveTimeFetchCheDispatch() {
        return mveTimeFetchCheDispatch;
    }

    public void setMveTimeFetchCheDispatch(Date inValue) {
        mveTimeFetchCheDispatch = inValue;
    }

    public Date getMveTZArrivalTime() {
        return mveTZArrivalTime;
    }

    public void setMveTZArrivalTime(Date inValue) {
        mveTZArrivalTime = inValue;
    }

    public Boolean getMveTwinFetch() {
        return mveTwinFetch;
    }

    public void setMveTwinFetch(Boolean inValue) {
        mveTwinFetch = inValue;
    }

    public Boolean getMveTwinCarry() {
        return mveTwinCarry;
    }

    public void setMveTwinCarry(Boolean inValue) {
        mveTwinCarry = inValue;
    }

    public Boolean getMveTwinPut() {
        return mveTwinPut;
    }

    public void setMveTwinPut(Boolean inValue) {
        mveTwinPut = inValue;
    }

    /**
     * Null, TRUE and FALSE are all possible; a never-processed event reads as null, not FALSE.
     */
    public Boolean getMveProcessed() {
        return mveProcessed;
    }

    public void setMveProcessed(Boolean inValue) {
        mveProcessed = inValue;
    }

    public String getMveClusterNodeId() {
        return mveClusterNodeId;
    }

    public void setMveClusterNodeId(String inValue) {
        mveClusterNodeId = inValue;
    }

    public String getMvePOW() {
        return mvePOW;
    }

    public void setMvePOW(String inValue) {
        mvePOW = inValue;
    }

    public String getMveBerth() {
        return mveBerth;
    }

    /**
     * Like the other String setters, this accepts null and overwrites any earlier berth.
     */
    public void setMveBerth(String inValue) {
        mveBerth = inValue;
    }
}
