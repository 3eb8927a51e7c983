/*
 * Holds the facts of one unit move: the move kind, CHE indexes, login names, twin flags per phase,
 * carry distances, restow details, a set of phase timestamps and the yard gkey. The two factories
 * fill only the kind and the four fetch-to-put-complete times, all set to one instant, and mark
 * the bean as having move info; the work-instruction factory also takes the yard from the put
 * position. All other fields stay null until a caller sets them. Whether move info is present is
 * held in a nullable flag that reads as false until it is set.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.inventory.business.moves.WorkInstruction;

import java.io.Serializable;
import java.util.Date;

/**
 * The facts of one move of a unit (times, CHEs, twin flags, distances) that the move event records.
 */
public class MoveInfoBean implements Serializable {

  /**
   * Leaves every field null and move info unavailable.
   */
  public MoveInfoBean() {
  }

  /** The move in the yard of the gkey. */
  public MoveInfoBean(Serializable inYardGkey) {
    // The key must be a Long; any other Serializable fails the cast with a ClassCastException.
    setYardGkey((Long) inYardGkey);
  }

  /** The move of the kind, done at the time: fetch, carry and put all at that time. */
  public static MoveInfoBean createDefaultMoveInfoBean(WiMoveKindEnum inMoveKind, Date inTime) {
    MoveInfoBean bean = new MoveInfoBean();
    // A null time becomes the current time, so the four phase times below are never null.
    Date time = inTime == null ? new Date() : inTime;
    bean.setMoveKind(inMoveKind);
    bean.setTimeFetch(time);
    bean.setTimeCarryComplete(time);
    bean.setTimePut(time);
    bean.setTimePutComplete(time);
    // Only the factories mark the info as available; a bean from either constructor reports false
    // until setIsMoveInfoAvailable is called.
    bean.setIsMoveInfoAvailable(Boolean.TRUE);
    return bean;
  }

  /** The move the work instruction describes, put down at the position at the time. */
  public static MoveInfoBean createMoveInfoBean(WorkInstruction inWi, LocPosition inPosition, Date inTime) {
    // A null work instruction gives a bean with a null move kind but still with the times set.
    MoveInfoBean bean = createDefaultMoveInfoBean(inWi == null ? null : inWi.getWiMoveKind(), inTime);
    // The yard gkey is only filled when the position resolves to a yard; for other positions it
    // stays null.
    if (inPosition != null && inPosition.resolveYard() != null) {
      bean.setYardGkey(inPosition.resolveYard().getYrdGkey());
    }
    return bean;
  }


  private String carryLoginName;
  /**
   * The CHE indexes for the fetch, carry and put phases are independent, so each phase can name a
   * different machine.
   */
  private Long cheIndexCarry;
  private Long cheIndexFetch;
  private Long cheIndexPut;
  /**
   * Distances are Long values with no unit fixed by this class; both stay null unless set.
   */
  private Long distOfCarry;
  private Long distToStart;
  private String ecsUnitRef;
  private String fetchLoginName;
  private WiMoveKindEnum moveKind;
  private String putLoginName;
  /**
   * Boxed, so null means no count was given, which differs from zero.
   */
  private Long rehandleCount;
  private String restowAccount;
  private String restowReason;
  private String serviceOrder;
  private Date timeCarryCheDispatch;
  private Date timeCarryCheFetchReady;
  private Date timeCarryChePutReady;
  private Date timeCarryComplete;
  private Date timeDischarge;
  private Date timeDispatch;
  /**
   * Of the time fields, the factories set only timeFetch, timeCarryComplete, timePut and
   * timePutComplete, and they give all four the same instant; the dispatch, ready, discharge and
   * arrival times stay null.
   */
  private Date timeFetch;
  private Date timeFetchCheDispatch;
  private Date timePut;
  private Date timePutComplete;
  private Date timeTzArrival;
  /**
   * The twin flags are boxed, so each phase can be true, false or unset.
   */
  private Boolean twinCarry;
  private Boolean twinFetch;
  private Boolean twinPut;
  private String wiBerth;
  private String wiPow;
  /**
   * Set by the Serializable constructor or by createMoveInfoBean from the put position's yard.
   */
  private Long yardGkey;
  /**
   * Tri-state, but isMoveInfoAvailable folds null into false.
   */
  private Boolean moveInfoAvailable;

  public String getCarryLoginName() {
    return carryLoginName;
  }

  public void setCarryLoginName(String inCarryLoginName) {
    carryLoginName = inCarryLoginName;
  }

  public Long getCheIndexCarry() {
    return cheIndexCarry;
  }

  public void setCheIndexCarry(Long inCheIndexCarry) {
    cheIndexCarry = inCheIndexCarry;
  }

  public Long getCheIndexFetch() {
    return cheIndexFetch;
  }

  public void setCheIndexFetch(Long inCheIndexFetch) {
    cheIndexFetch = inCheIndexFetch;
  }

  public Long getCheIndexPut() {
    return cheIndexPut;
  }

  public void setCheIndexPut(Long inCheIndexPut) {
    cheIndexPut = inCheIndexPut;
  }

  public Long getDistOfCarry() {
    return distOfCarry;
  }

  public void setDistOfCarry(Long inDistOfCarry) {
    distOfCarry = inDistOfCarry;
  }

  public Long getDistToStart() {
    return distToStart;
  }

  public void setDistToStart(Long inDistToStart) {
    distToStart = inDistToStart;
  }

  public String getEcsUnitRef() {
    return ecsUnitRef;
  }

  public void setEcsUnitRef(String inEcsUnitRef) {
    ecsUnitRef = inEcsUnitRef;
  }

  public String getFetchLoginName() {
    return fetchLoginName;
  }

  public void setFetchLoginName(String inFetchLoginName) {
    fetchLoginName = inFetchLoginName;
  }

  public WiMoveKindEnum getMoveKind() {
    return moveKind;
  }

  public void setMoveKind(WiMoveKindEnum inMoveKind) {
    moveKind = inMoveKind;
  }

  public String getPutLoginName() {
    return putLoginName;
  }

  public void setPutLoginName(String inPutLoginName) {
    putLoginName = inPutLoginName;
  }

  public Long getRehandleCount() {
    return rehandleCount;
  }

  public void setRehandleCount(Long inRehandleCount) {
    rehandleCount = inRehandleCount;
  }

  public String getRestowAccount() {
    return restowAccount;
  }

  public void setRestowAccount(String inRestowAccount) {
    restowAccount = inRestowAccount;
  }

  public String getRestowReason() {
    return restowReason;
  }

  public void setRestowReason(String inRestowReason) {
    restowReason = inRestowReason;
  }

  public String getServiceOrder() {
    return serviceOrder;
  }

  public void setServiceOrder(String inServiceOrder) {
    serviceOrder = inServiceOrder;
  }

  public Date getTimeCarryCheDispatch() {
    return timeCarryCheDispatch;
  }

  public void setTimeCarryCheDispatch(Date inTimeCarryCheDispatch) {
    timeCarryCheDispatch = inTimeCarryCheDispatch;
  }

  public Date getTimeCarryCheFetchReady() {
    return timeCarryCheFetchReady;
  }

  public void setTimeCarryCheFetchReady(Date inTimeCarryCheFetchReady) {
    timeCarryCheFetchReady = inTimeCarryCheFetchReady;
  }

  public Date getTimeCarryChePutReady() {
    return timeCarryChePutReady;
  }

  public void setTimeCarryChePutReady(Date inTimeCarryChePutReady) {
    timeCarryChePutReady = inTimeCarryChePutReady;
  }

  public Date getTimeCarryComplete() {
    return timeCarryComplete;
  }

  public void setTimeCarryComplete(Date inTimeCarryComplete) {
    timeCarryComplete = inTimeCarryComplete;
  }

  public Date getTimeDischarge() {
    return timeDischarge;
  }

  public void setTimeDischarge(Date inTimeDischarge) {
    timeDischarge = inTimeDischarge;
  }

  public Date getTimeDispatch() {
    return timeDispatch;
  }

  public void setTimeDispatch(Date inTimeDispatch) {
    timeDispatch = inTimeDispatch;
  }

  public Date getTimeFetch() {
    return timeFetch;
  }

  public void setTimeFetch(Date inTimeFetch) {
    timeFetch = inTimeFetch;
  }

  public Date getTimeFetchCheDispatch() {
    return timeFetchCheDispatch;
  }

  public void setTimeFetchCheDispatch(Date inTimeFetchCheDispatch) {
    timeFetchCheDispatch = inTimeFetchCheDispatch;
  }

  public Date getTimePut() {
    return timePut;
  }

  public void setTimePut(Date inTimePut) {
    timePut = inTimePut;
  }

  public Date getTimePutComplete() {
    return timePutComplete;
  }

  public void setTimePutComplete(Date inTimePutComplete) {
    timePutComplete = inTimePutComplete;
  }

  public Date getTimeTzArrival() {
    return timeTzArrival;
  }

  public void setTimeTzArrival(Date inTimeTzArrival) {
    timeTzArrival = inTimeTzArrival;
  }

  public Boolean getTwinCarry() {
    return twinCarry;
  }

  public void setTwinCarry(Boolean inTwinCarry) {
    twinCarry = inTwinCarry;
  }

  public Boolean getTwinFetch() {
    return twinFetch;
  }

  public void setTwinFetch(Boolean inTwinFetch) {
    twinFetch = inTwinFetch;
  }

  public Boolean getTwinPut() {
    return twinPut;
  }

  public void setTwinPut(Boolean inTwinPut) {
    twinPut = inTwinPut;
  }

  public String getWiBerth() {
    return wiBerth;
  }

  public void setWiBerth(String inWiBerth) {
    wiBerth = inWiBerth;
  }

  public String getWiPow() {
    return wiPow;
  }

  public void setWiPow(String inWiPow) {
    wiPow = inWiPow;
  }

  public Long getYardGkey() {
    return yardGkey;
  }

  public void setYardGkey(Long inYardGkey) {
    yardGkey = inYardGkey;
  }

  public boolean isMoveInfoAvailable() {
    // Compares with Boolean.TRUE, so both null and false read as unavailable without any unboxing
    // error.
    return Boolean.TRUE.equals(moveInfoAvailable);
  }

  public void setIsMoveInfoAvailable(Boolean inMoveInfoAvailable) {
    moveInfoAvailable = inMoveInfoAvailable;
  }
}
