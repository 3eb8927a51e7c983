/*
 * Holds one unit facility visit row as raw column values. These are its visit and transit states,
 * its arrive and last positions, a set of event timestamps, and its facility and carrier visit
 * keys. Everything is read once by the constructor, and the getters return the values unchanged.
 * The only later write is the visit's own gkey, set through setUfvGkey, which asserts it happens
 * once. UeRow keeps a reference to one of these as its master visit row.
 */
package com.talbero.inventory.upgrade.umr;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class UfvRow {
  /**
   * Reads columns by label, so the query behind the ResultSet must supply every label used here or
   * JDBC throws SQLException. Unlike UeRow, nulls are kept as null with no defaults.
   */
  public UfvRow(ResultSet inResultSet) throws SQLException {
    _unitGkey = inResultSet.getObject("unit_gkey");
    _ufvVisitState = inResultSet.getObject("visit_state");
    _ufvTransitState = inResultSet.getObject("transit_state");
    // Arrive position fields. The position id is read from the label arrive_ops_pos_id, not
    // arrive_pos_id.
    _arrivePosLocType = inResultSet.getObject("arrive_pos_loctype");
    _arrivePosLocId = inResultSet.getObject("arrive_pos_locid");
    _arrivePosLocGkey = inResultSet.getObject("arrive_pos_loc_gkey");
    _arrivePosSlot = inResultSet.getObject("arrive_pos_slot");
    _arrivePosOrientation = inResultSet.getObject("arrive_pos_orientation");
    _arrivePosName = inResultSet.getObject("arrive_pos_name");
    _arrivePosId = inResultSet.getObject("arrive_ops_pos_id");
    _arrivePosBin = inResultSet.getObject("arrive_pos_bin");
    _arrivePosTier = inResultSet.getObject("arrive_pos_tier");
    _arrivePosAnchor = inResultSet.getObject("arrive_pos_anchor");
    _arrivePosOrientationDegrees = inResultSet.getObject("arrive_pos_orientation_degrees");


    // Last position fields, read with the same pattern as the arrive block; the id comes from
    // last_ops_pos_id.
    _lastPosLocType = inResultSet.getObject("last_pos_loctype");
    _lastPosLocId = inResultSet.getObject("last_pos_locid");
    _lastPosLocGkey = inResultSet.getObject("last_pos_loc_gkey");
    _lastPosSlot = inResultSet.getObject("last_pos_slot");
    _lastPosOrientation = inResultSet.getObject("last_pos_orientation");
    _lastPosName = inResultSet.getObject("last_pos_name");
    _lastPosId = inResultSet.getObject("last_ops_pos_id");
    _lastPosBin = inResultSet.getObject("last_pos_bin");
    _lastPosTier = inResultSet.getObject("last_pos_tier");
    _lastPosAnchor = inResultSet.getObject("last_pos_anchor");
    _lastPosOrientationDegrees = inResultSet.getObject("last_pos_orientation_degrees");

    // Event times stay as whatever objects the driver returns; nothing here converts or compares
    // them.
    _timeMove = inResultSet.getObject("time_move");
    _timeLoad = inResultSet.getObject("time_load");
    _timeRnd = inResultSet.getObject("time_rnd");
    _timeEcout = inResultSet.getObject("time_ecout");
    _timeIn = inResultSet.getObject("time_in");
    _timeOut = inResultSet.getObject("time_out");
    _timeInv = inResultSet.getObject("time_inv");
    _timeComplete = inResultSet.getObject("time_complete");
    // time_complete is read a second time through getDate, giving a java.sql.Date held as
    // java.util.Date. The raw object read above keeps the driver's own type.
    _timeCompleteD = inResultSet.getDate("time_complete");

    // The facility gkey is read from the row here, whereas UeRow gets its facility gkey only
    // through a setter.
    _fcyGkey = inResultSet.getObject("fcy_gkey");
    _intendObCv = inResultSet.getObject("intend_ob_cv");
    _actualIbCv = inResultSet.getObject("actual_ib_cv");
    _actualObCv = inResultSet.getObject("actual_ob_cv");
    _visibleSparcs = inResultSet.getObject("visible_sparcs");


  }

  public Object getUfvVisitState() {
    return _ufvVisitState;
  }

  public Object getUfvTransitState() {
    return _ufvTransitState;
  }

  public Object getArrivePosLocType() {
    return _arrivePosLocType;
  }

  public Object getArrivePosLocId() {
    return _arrivePosLocId;
  }

  public Object getArrivePosLocGkey() {
    return _arrivePosLocGkey;
  }

  public Object getArrivePosSlot() {
    return _arrivePosSlot;
  }

  public Object getArrivePosOrientation() {
    return _arrivePosOrientation;
  }

  public Object getArrivePosName() {
    return _arrivePosName;
  }

  public Object getArrivePosId() {
    return _arrivePosId;
  }

  public Object getArrivePosBin() {
    return _arrivePosBin;
  }

  public Object getArrivePosTier() {
    return _arrivePosTier;
  }

  public Object getArrivePosAnchor() {
    return _arrivePosAnchor;
  }

  public Object getArrivePosOrientationDegrees() {
    return _arrivePosOrientationDegrees;
  }

  public Object getLastPosLocType() {
    return _lastPosLocType;
  }

  public Object getLastPosLocId() {
    return _lastPosLocId;
  }

  public Object getLastPosLocGkey() {
    return _lastPosLocGkey;
  }

  public Object getLastPosSlot() {
    return _lastPosSlot;
  }

  public Object getLastPosOrientation() {
    return _lastPosOrientation;
  }

  public Object getLastPosName() {
    return _lastPosName;
  }

  public Object getLastPosId() {
    return _lastPosId;
  }

  public Object getLastPosBin() {
    return _lastPosBin;
  }

  public Object getLastPosTier() {
    return _lastPosTier;
  }

  public Object getLastPosAnchor() {
    return _lastPosAnchor;
  }

  public Object getLastPosOrientationDegrees() {
    return _lastPosOrientationDegrees;
  }

  public Object getTimeMove() {
    return _timeMove;
  }

  public Object getTimeLoad() {
    return _timeLoad;
  }

  public Object getTimeRnd() {
    return _timeRnd;
  }

  public Object getTimeEcout() {
    return _timeEcout;
  }

  public Object getTimeIn() {
    return _timeIn;
  }

  public Object getTimeOut() {
    return _timeOut;
  }

  public Object getTimeInv() {
    return _timeInv;
  }

  public Object getTimeComplete() {
    return _timeComplete;
  }

  /**
   * Typed form of the completion time, null when the column is null.
   */
  public Date getTimeCompleteD() {
    return _timeCompleteD;
  }

  public Object getFcyGkey() {
    return _fcyGkey;
  }

  public Object getIntendObCv() {
    return _intendObCv;
  }

  public Object getActualIbCv() {
    return _actualIbCv;
  }

  public Object getActualObCv() {
    return _actualObCv;
  }

  public Object getVisibleSparcs() {
    return _visibleSparcs;
  }

  public Object getCreateTime() {
    return _createTime;
  }

  public Object getUnitGkey() {
    return _unitGkey;
  }

  /**
   * Null until setUfvGkey runs; the constructor does not read a gkey column.
   */
  public Object getGkey() {
    return _gkey;
  }

  /**
   * The assertion, active only with assertions enabled, allows one assignment; a second call with
   * assertions off silently replaces the gkey.
   */
  public void setUfvGkey(final Object inUfvGkey) {
    assert _gkey == null;
    _gkey = inUfvGkey;
  }

  private Object _ufvVisitState;
  private Object _ufvTransitState;
  private Object _arrivePosLocType;
  private Object _arrivePosLocId;
  private Object _arrivePosLocGkey;
  private Object _arrivePosSlot;
  private Object _arrivePosOrientation;
  private Object _arrivePosName;
  private Object _arrivePosId;
  private Object _arrivePosBin;
  private Object _arrivePosTier;
  private Object _arrivePosAnchor;
  private Object _arrivePosOrientationDegrees;
  private Object _lastPosLocType;
  private Object _lastPosLocId;
  private Object _lastPosLocGkey;
  private Object _lastPosSlot;
  private Object _lastPosOrientation;
  private Object _lastPosName;
  private Object _lastPosId;
  private Object _lastPosBin;
  private Object _lastPosTier;
  private Object _lastPosAnchor;
  private Object _lastPosOrientationDegrees;
  private Object _timeMove;
  private Object _timeLoad;
  private Object _timeRnd;
  private Object _timeEcout;
  private Object _timeIn;
  private Object _timeOut;
  private Object _timeInv;
  private Object _timeComplete;
  private Date _timeCompleteD;
  private Object _fcyGkey;
  private Object _intendObCv;
  private Object _actualIbCv;
  private Object _actualObCv;
  private Object _visibleSparcs;
  private Object _createTime;
  private Object _unitGkey;
  /**
   * The visit's own key, kept apart from _unitGkey, which identifies the unit the visit belongs
   * to.
   */
  private Object _gkey;
}
