/*
 * Carries the inputs of a rectify as a plain mutable holder: setters store values and getters
 * return them with no checks. The three primitive booleans always have a value (erase history on,
 * generate cue and insist on a valid yard bin off), while every object field starts null until
 * set.
 */
package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.util.Date;

/**
 * What a rectify of a unit facility visit sets: its states, carriers, position and times, and how it is recorded.
 * A value left null is not changed by the rectify.
 */
public class RectifyParms {

  private boolean _eraseHistory = true;
  private String _eventNote;
  private EventEnum _eventToRecord;
  /**
   * A Boolean rather than a boolean, so it has three states: null when not given, true or false
   * when given.
   */
  private Boolean _explicitDetach;
  /**
   * Starts false, so no cue is generated unless a caller turns it on.
   */
  private boolean _generateCue = false;
  private CarrierVisit _ibCv;
  private CarrierVisit _obCv;
  /**
   * Starts false, so the yard bin is not insisted on unless a caller asks for it.
   */
  private boolean _insistOnValidYardBin = false;
  private LocPosition _position;
  private CarrierVisit _recallDepartedObCv;
  private String _slot;
  private Date _timeIn;
  private Date _timeOfLastMove;
  private Date _timeOfLoading;
  private Date _timeOut;
  private UfvTransitStateEnum _ufvTransitState;
  private UnitVisitStateEnum _unitVisitState;

  /**
   * Whether the unit history is erased (the default); false keeps it.
   */
  public boolean isEraseHistory() {
    return _eraseHistory;
  }

  /**
   * Only a call with false turns history erasing off, since the field starts true.
   */
  public void setEraseHistory(boolean inEraseHistory) {
    _eraseHistory = inEraseHistory;
  }

  public String getEventNote() {
    return _eventNote;
  }

  public void setEventNote(String inEventNote) {
    _eventNote = inEventNote;
  }

  /**
   * The event recorded for the rectify, if any.
   */
  public EventEnum getEventToRecord() {
    return _eventToRecord;
  }

  public void setEventToRecord(EventEnum inEventToRecord) {
    _eventToRecord = inEventToRecord;
  }

  /**
   * Can return null; unboxing the result straight into a boolean would then throw a
   * NullPointerException.
   */
  public Boolean getExplicitDetach() {
    return _explicitDetach;
  }

  public void setExplicitDetach(Boolean inExplicitDetach) {
    _explicitDetach = inExplicitDetach;
  }

  public boolean isGenerateCue() {
    return _generateCue;
  }

  public void setGenerateCue(boolean inGenerateCue) {
    _generateCue = inGenerateCue;
  }

  public CarrierVisit getIbCv() {
    return _ibCv;
  }

  public void setIbCv(CarrierVisit inIbCv) {
    _ibCv = inIbCv;
  }

  public CarrierVisit getObCv() {
    return _obCv;
  }

  public void setObCv(CarrierVisit inObCv) {
    _obCv = inObCv;
  }

  public boolean isInsistOnValidYardBin() {
    return _insistOnValidYardBin;
  }

  public void setInsistOnValidYardBin(boolean inInsistOnValidYardBin) {
    _insistOnValidYardBin = inInsistOnValidYardBin;
  }

  /**
   * The position is kept apart from the slot string set through setSlot; the holder does not check
   * that the two agree.
   */
  public LocPosition getPosition() {
    return _position;
  }

  public void setPosition(LocPosition inPosition) {
    _position = inPosition;
  }

  public CarrierVisit getRecallDepartedObCv() {
    return _recallDepartedObCv;
  }

  public void setRecallDepartedObCv(CarrierVisit inRecallDepartedObCv) {
    _recallDepartedObCv = inRecallDepartedObCv;
  }

  public String getSlot() {
    return _slot;
  }

  public void setSlot(String inSlot) {
    _slot = inSlot;
  }

  public Date getTimeIn() {
    return _timeIn;
  }

  /**
   * Stores the caller's Date object itself, so changing that object later changes the value held
   * here; the same holds for the other three time setters.
   */
  public void setTimeIn(Date inTimeIn) {
    _timeIn = inTimeIn;
  }

  public Date getTimeOfLastMove() {
    return _timeOfLastMove;
  }

  public void setTimeOfLastMove(Date inTimeOfLastMove) {
    _timeOfLastMove = inTimeOfLastMove;
  }

  public Date getTimeOfLoading() {
    return _timeOfLoading;
  }

  public void setTimeOfLoading(Date inTimeOfLoading) {
    _timeOfLoading = inTimeOfLoading;
  }

  public Date getTimeOut() {
    return _timeOut;
  }

  public void setTimeOut(Date inTimeOut) {
    _timeOut = inTimeOut;
  }

  /**
   * The transit state and the visit state are two separate fields, each set on its own.
   */
  public UfvTransitStateEnum getUfvTransitState() {
    return _ufvTransitState;
  }

  public void setUfvTransitState(UfvTransitStateEnum inUfvTransitState) {
    _ufvTransitState = inUfvTransitState;
  }

  public UnitVisitStateEnum getUnitVisitState() {
    return _unitVisitState;
  }

  public void setUnitVisitState(UnitVisitStateEnum inUnitVisitState) {
    _unitVisitState = inUnitVisitState;
  }
}
