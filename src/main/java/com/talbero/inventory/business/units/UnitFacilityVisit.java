package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.InventorySynthesizer;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.atoms.WiMoveStageEnum;
import com.talbero.inventory.business.moves.MoveEvent;
import com.talbero.inventory.business.moves.WorkInstruction;
import com.talbero.services.business.event.EventEcAlarm;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import com.talbero.services.business.event.Event;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.inventory.business.bento.BentoUtils;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.services.business.rules.EventType;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One visit of a unit to a facility, from its advice through its time in the yard to its departure
 * (the transit state), with the positions it took and the work instructions that move it.
 */
public class UnitFacilityVisit extends UnitFacilityVisitHbr implements IArchiveable {

  /** The unit of work (session) that made the visit: the visit is newly created within that one only. */
  private transient Object _newlyCreatedIn;
  private transient List<EventEcAlarm> _alarms;
  private transient Boolean _hasActiveAlarm;

  public static UnitFacilityVisit hydrate(Serializable inGkey) {
    return inGkey == null ? null : (UnitFacilityVisit) HibernateApi.getInstance().load(UnitFacilityVisit.class, inGkey);
  }

  public static UnitFacilityVisit hydrate(long inGkey) {
    return hydrate(Long.valueOf(inGkey));
  }

  /**
   * A new advised visit of the unit to the facility, arriving at the position (whose carrier becomes
   * the actual inbound carrier) and leaving on the outbound carrier. It joins the unit's visits.
   */
  public static UnitFacilityVisit createUnitFacilityVisit(Unit inUnit, Facility inFacility, LocPosition inArrivePosition, CarrierVisit inObCv) throws BizViolation {
    UnitFacilityVisit ufv = new UnitFacilityVisit();
    ufv.setUfvUnit(inUnit);
    ufv.setUfvFacility(inFacility);
    ufv.setUfvVisitState(UnitVisitStateEnum.ADVISED);
    ufv.setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
    ufv.setUfvCreateTime(new Date());
    ufv.setUfvArrivePosition(inArrivePosition);
    ufv.setUfvLastKnownPosition(inArrivePosition);
    ufv.setUfvActualIbCv(inArrivePosition == null ? null : inArrivePosition.resolveInboundCarrierVisit());
    ufv.setUfvIntendedObCv(inObCv);
    ufv.setUfvActualObCv(inObCv);
    ufv.setUfvUyvSet(new HashSet());
    ufv.setUfvVisibleInSparcs(Boolean.TRUE);
    ufv.setUfvVerifiedYardPosition(Boolean.FALSE);
    ufv.setNewlyCreated(true);
    HibernateApi.getInstance().save(ufv);
    inUnit.getUnitUfvSet().add(ufv);
    return ufv;
  }

  /** The fields that the filters of the visit may read beyond its own. */
  public static Collection<MetafieldId> getAdditionalPredicateFields() {
    return Arrays.asList(MetafieldIdFactory.valueOf("ufvUnit.unitId"), MetafieldIdFactory.valueOf("ufvUnit.unitCategory"),
        MetafieldIdFactory.valueOf("ufvUnit.unitFreightKind"));
  }

  /** A copy of this visit for another unit: same facility, carriers, positions and times. */
  public UnitFacilityVisit clone(Unit inUnit) throws BizViolation {
    UnitFacilityVisit ufv = createUnitFacilityVisit(inUnit, getUfvFacility(), getUfvArrivePosition(), getUfvIntendedObCv());
    ufv.setUfvVisitState(getUfvVisitState());
    ufv.setUfvTransitState(getUfvTransitState());
    ufv.setUfvActualIbCv(getUfvActualIbCv());
    ufv.setUfvActualObCv(getUfvActualObCv());
    ufv.setUfvLastKnownPosition(getUfvLastKnownPosition());
    ufv.setUfvTimeIn(getUfvTimeIn());
    ufv.setUfvTimeOut(getUfvTimeOut());
    return ufv;
  }

  @Override
  public String toString() {
    return "UFV[" + (getUfvUnit() == null ? null : getUfvUnit().getUnitId()) + ":" + (getUfvFacility() == null ? null : getUfvFacility().getFcyId())
        + ":" + (getUfvTransitState() == null ? null : getUfvTransitState().getKey()) + "]";
  }

  public Class getArchiveClass() {
    return ArchiveUnitFacilityVisit.class;
  }

  public boolean doArchive() {
    return true;
  }

  public ValueObject getValueObject() {
    ValueObject vo = new ValueObject("UnitFacilityVisit");
    vo.setFieldValue(MetafieldIdFactory.valueOf("ufvGkey"), getUfvGkey());
    vo.setFieldValue(MetafieldIdFactory.valueOf("ufvTransitState"), getUfvTransitState());
    vo.setFieldValue(MetafieldIdFactory.valueOf("ufvVisitState"), getUfvVisitState());
    return vo;
  }

  public boolean isNewlyCreated() {
    return _newlyCreatedIn != null && _newlyCreatedIn == HibernateApi.getInstance().getCurrentSession();
  }

  public void setNewlyCreated(boolean inNewlyCreated) {
    _newlyCreatedIn = inNewlyCreated ? HibernateApi.getInstance().getCurrentSession() : null;
  }

  public String getPrimaryEqId() {
    Unit unit = getUfvUnit();
    return unit == null || unit.getPrimaryEq() == null ? null : unit.getPrimaryEq().getEqIdFull();
  }

  public Boolean getUnitRecordServiceEvent() {
    return getUfvUnit() == null ? null : getUfvUnit().getUnitRecordServiceEvent();
  }

  public String getUnitAcryId() {
    return getUfvUnit() == null ? null : getUfvUnit().getUnitAcryId();
  }

  public Object getUnitAcryEqtypeId() {
    return getUfvUnit() == null ? null : getUfvUnit().getUnitAcryEqtypeId();
  }

  public com.talbero.xpscache.business.atoms.EquipBasicLengthEnum getBasicLength() {
    return getUfvUnit() == null ? null : getUfvUnit().getBasicLength();
  }

  public CarrierVisit getUfvObCv() {
    return getUfvActualObCv() != null ? getUfvActualObCv() : getUfvIntendedObCv();
  }

  public void setUfvObCv(Long inCvGkey) {
    setUfvActualObCv(inCvGkey == null ? null : (CarrierVisit) HibernateApi.getInstance().load(CarrierVisit.class, inCvGkey));
  }

  public CarrierVisit getInboundCarrierVisit() {
    return getUfvActualIbCv() != null ? getUfvActualIbCv() : getUfvUnit() == null ? null : getUfvUnit().getUnitDeclaredIbCv();
  }

  public boolean isForFacility(Facility inFacility) {
    return inFacility != null && inFacility.equals(getUfvFacility());
  }

  public boolean isActive() {
    return UnitVisitStateEnum.ACTIVE.equals(getUfvVisitState());
  }

  public boolean isActiveUfv() {
    return getUfvUnit() != null && this.equals(getUfvUnit().getUnitActiveUfv());
  }

  public boolean isFuture() {
    return isTransitStatePriorTo(UfvTransitStateEnum.S20_INBOUND) && !isActiveUfv();
  }

  public boolean isInFacility() {
    return isTransitStateAtLeast(UfvTransitStateEnum.S30_ECIN) && isTransitStateAtMost(UfvTransitStateEnum.S50_ECOUT);
  }

  public boolean isComplete() {
    return isTransitStateAtLeast(UfvTransitStateEnum.S70_DEPARTED);
  }

  /** The first visit of the unit: no visit of it was created before this one. */
  public boolean isFirstInRotation() {
    for (UnitFacilityVisit ufv : getUfvUnit().getUnitUfvSet()) {
      if (ufv != this && ufv.getUfvCreateTime() != null && getUfvCreateTime() != null && ufv.getUfvCreateTime().before(getUfvCreateTime())) {
        return false;
      }
    }
    return true;
  }

  public boolean isDirectDelivery() {
    return Boolean.TRUE.equals(getUfvIsDirectIbToObMove());
  }

  //--------------------------------------------------------------------------------------------
  // transit state
  //--------------------------------------------------------------------------------------------

  private int compareTransitState(UfvTransitStateEnum inState) {
    UfvTransitStateEnum mine = getUfvTransitState() == null ? UfvTransitStateEnum.S10_ADVISED : getUfvTransitState();
    return mine.getKey().compareTo(inState.getKey());
  }

  public boolean isTransitState(UfvTransitStateEnum inState) {
    return compareTransitState(inState) == 0;
  }

  public boolean isTransitStateAtLeast(UfvTransitStateEnum inState) {
    return compareTransitState(inState) >= 0;
  }

  public boolean isTransitStateAtMost(UfvTransitStateEnum inState) {
    return compareTransitState(inState) <= 0;
  }

  public boolean isTransitStateBeyond(UfvTransitStateEnum inState) {
    return compareTransitState(inState) > 0;
  }

  public boolean isTransitStatePriorTo(UfvTransitStateEnum inState) {
    return compareTransitState(inState) < 0;
  }

  /** The transit state as a number for ordering: 10 for S10_ADVISED ... 99 for S99_RETIRED. */
  public int calculateTransitStateValue() {
    UfvTransitStateEnum state = getUfvTransitState() == null ? UfvTransitStateEnum.S10_ADVISED : getUfvTransitState();
    return Integer.parseInt(state.getKey().substring(1, 3));
  }

  /** Moves the visit on to the transit state (never back), with the visit state that goes with it. */
  public void advanceTransitState(UfvTransitStateEnum inState, Date inTime) {
    if (isTransitStateAtLeast(inState)) {
      return;
    }
    setUfvTransitState(inState);
    if (inState.getKey().compareTo(UfvTransitStateEnum.S20_INBOUND.getKey()) >= 0 && inState.getKey().compareTo(UfvTransitStateEnum.S60_LOADED.getKey()) <= 0) {
      activate();
    }
    if (UfvTransitStateEnum.S30_ECIN.equals(inState) || UfvTransitStateEnum.S40_YARD.equals(inState)) {
      if (getUfvTimeIn() == null) {
        setUfvTimeIn(inTime);
      }
      if (UfvTransitStateEnum.S30_ECIN.equals(inState)) {
        setUfvTimeEcIn(inTime);
      }
    } else if (UfvTransitStateEnum.S50_ECOUT.equals(inState)) {
      setUfvTimeEcOut(inTime);
    } else if (UfvTransitStateEnum.S60_LOADED.equals(inState)) {
      setUfvTimeOfLoading(inTime);
    } else if (UfvTransitStateEnum.S70_DEPARTED.equals(inState)) {
      setUfvTimeOut(inTime);
      setUfvTimeComplete(inTime);
      setUfvHorizon(DateUtil.getLongTimeOut(inTime == null ? new Date() : inTime));
      setUfvVisitState(UnitVisitStateEnum.DEPARTED);
    }
  }

  /** Recomputes the transit state from where the unit is: in the yard, or on its inbound carrier. */
  public void updateUfvTransitState(boolean inRecordEvent) {
    LocPosition pos = getUfvLastKnownPosition();
    if (pos != null && pos.isYardPosition()) {
      advanceTransitState(UfvTransitStateEnum.S40_YARD, new Date());
    } else if (pos != null && pos.isCarrierPosition() && isTransitStatePriorTo(UfvTransitStateEnum.S20_INBOUND)) {
      advanceTransitState(UfvTransitStateEnum.S20_INBOUND, new Date());
    }
  }

  /** The visit becomes active, and the advised visits of its combo's other units to its facility (a chassis it came on) with it. */
  public void makeActive() throws BizViolation {
    activate();
    for (Unit related : getUfvUnit() == null ? Collections.<Unit>emptyList() : getUfvUnit().getRelatedUnits()) {
      UnitFacilityVisit ufv = related.getUfvForFacilityLiveOnly(getUfvFacility());
      if (ufv != null && UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
        ufv.activate();
      }
    }
  }

  /** The visit becomes the active visit of its unit, and the unit active. */
  private void activate() {
    setUfvVisitState(UnitVisitStateEnum.ACTIVE);
    Unit unit = getUfvUnit();
    if (unit != null) {
      unit.setUnitActiveUfv(this);
      if (!unit.isActive()) {
        unit.changeVisitState(UnitVisitStateEnum.ACTIVE);
      }
    }
  }

  public void makeDeparted() {
    makeDeparted(new Date());
  }

  public void makeDeparted(Date inTime) {
    advanceTransitState(UfvTransitStateEnum.S70_DEPARTED, inTime);
    Unit unit = getUfvUnit();
    if (unit != null && this.equals(unit.getUnitActiveUfv())) {
      UnitFacilityVisit next = null;
      for (UnitFacilityVisit ufv : unit.getUnitUfvSet()) {
        if (ufv != this && UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
          next = ufv;
        }
      }
      if (next != null) {
        unit.setUnitActiveUfv(next);
      } else {
        unit.makeDeparted();
      }
    }
  }

  /** Takes an inbound visit back to advised: the unit is no longer on its way in. */
  public void revertInboundToAdvised() throws BizViolation {
    setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
    setUfvVisitState(UnitVisitStateEnum.ADVISED);
    setUfvTimeIn(null);
    setUfvTimeEcIn(null);
  }

  /** Advises the unit back to this facility after it left: the visit starts again as advised. */
  public void adviseBackToFacility() {
    setUfvTransitState(UfvTransitStateEnum.S10_ADVISED);
    setUfvVisitState(UnitVisitStateEnum.ADVISED);
    setUfvTimeOut(null);
    setUfvTimeComplete(null);
    if (getUfvUnit() != null) {
      getUfvUnit().setUnitActiveUfv(this);
      getUfvUnit().setUnitVisitState(UnitVisitStateEnum.ADVISED);
    }
  }

  public void receiveIntoFacility(LocPosition inPosition) throws BizViolation {
    receiveIntoFacility(inPosition, new Date());
  }

  /** Receives the unit at the position at the time given (a reported activity's); coming in, it records its arrival off the carrier. */
  public void receiveIntoFacility(LocPosition inPosition, Date inTime) throws BizViolation {
    LocPosition from = getUfvLastKnownPosition();
    boolean arriving = isTransitStatePriorTo(UfvTransitStateEnum.S30_ECIN);
    updateLastKnownPosition(inPosition, inTime);
    advanceTransitState(inPosition != null && inPosition.isYardPosition() ? UfvTransitStateEnum.S40_YARD : UfvTransitStateEnum.S30_ECIN, getUfvTimeOfLastMove());
    if (arriving) {
      recordCarrierEvent(inPosition != null && inPosition.isCarrierPosition() ? inPosition : from, true, getUfvTimeOfLastMove());
    }
  }

  /** The unit leaves the facility by road or rail: the visit departs. */
  public void deliverOutOfFacility() throws BizViolation {
    makeDeparted();
  }

  /**
   * The unit leaves the facility by road or rail at the time given (a reported activity's, else now): the visit departs then, one
   * on its carrier recording its role's departure event of the carrier's mode; one that has left already stays as it left.
   */
  public void deliverOutOfFacility(Date inTime) throws BizViolation {
    if (isTransitStateAtLeast(UfvTransitStateEnum.S70_DEPARTED)) {
      return;
    }
    Date time = inTime == null ? new Date() : inTime;
    recordCarrierEvent(getUfvLastKnownPosition(), false, time);
    makeDeparted(time);
  }

  /**
   * The unit leaves aboard its carrier: the departure event of the carrier's mode, for the unit's role, is recorded and the visit
   * departs, at the carrier's time of departure where it has one, else now; a visit that has left already (a departure reported
   * again) stays as it left.
   */
  public void depart(CarrierVisit inObCv) {
    if (isTransitStateAtLeast(UfvTransitStateEnum.S70_DEPARTED)) {
      return;
    }
    if (inObCv != null) {
      setUfvActualObCv(inObCv);
    }
    LocPosition pos = getUfvLastKnownPosition();
    CarrierVisit cv = pos == null || !pos.isCarrierPosition() ? null : pos.resolveOutboundCarrierVisit();
    Date time = cv == null || cv.getCvATD() == null ? new Date() : cv.getCvATD();
    recordCarrierEvent(pos, false, time);
    makeDeparted(time);
  }

  /**
   * Records, for the unit's role, the arrival (or departure) event of the mode of the carrier of the position, at the time given;
   * arriving, the visit's storage and line storage charges start at its time in, for the roles their settings list.
   */
  private void recordCarrierEvent(LocPosition inCarrierPos, boolean inArrival, Date inTime) {
    if (inCarrierPos == null || !inCarrierPos.isCarrierPosition() || getUfvUnit() == null) {
      return;
    }
    EventEnum event = inCarrierPos.isVesselPosition() ? inArrival ? EventEnum.UNIT_IN_VESSEL : EventEnum.UNIT_OUT_VESSEL
        : inCarrierPos.isRailPosition() ? inArrival ? EventEnum.UNIT_IN_RAIL : EventEnum.UNIT_OUT_RAIL
        : inArrival ? EventEnum.UNIT_IN_GATE : EventEnum.UNIT_OUT_GATE;
    getUfvUnit().recordUnitEvent(UnitEventMap.getRoleSpecificEvent(event, getUfvUnit().getUnitEqRole()), null, null, inTime);
    if (inArrival) {
      UnitEventExtractManager.createStorageChargeIfMissing(this);
      UnitEventExtractManager.createLineStorageChargeIfMissing(this);
    }
  }

  //--------------------------------------------------------------------------------------------
  // positions and moves
  //--------------------------------------------------------------------------------------------

  /** Puts the unit at the position at the time given (else now); its equipment state keeps it as the equipment's last position. */
  public void updateLastKnownPosition(LocPosition inPosition, Date inTime) {
    keepPosition(inPosition);
    setUfvTimeOfLastMove(inTime == null ? new Date() : inTime);
    if (inPosition != null && inPosition.isYardPosition()) {
      Yard yard = inPosition.resolveYard();
      if (yard != null) {
        getUyvForYard(yard);
      }
    }
  }

  public void updateLastKnownPositionForCargo(LocPosition inPosition) {
    updateLastKnownPosition(inPosition, null);
  }

  public void updateLastKnownPositionOnTruck(LocPosition inPosition) {
    updateLastKnownPosition(inPosition, null);
  }

  public void updatePositionForArrivingUnit(LocPosition inPosition) {
    setUfvArrivePosition(inPosition);
    setUfvLastKnownPosition(inPosition);
  }

  public void updateArrivePosition(LocPosition inPosition) {
    setUfvArrivePosition(inPosition);
  }

  /** Moves the unit to the position: the time of the move is recorded and the transit state follows the new position. */
  public void move(LocPosition inPosition, MoveInfoBean inMoveInfo) throws BizViolation {
    move(inPosition, inMoveInfo, Boolean.TRUE, Boolean.FALSE);
  }

  /**
   * Moves the unit as {@link #move(LocPosition, MoveInfoBean)} does; when asked, its chassis and the other units of its combo
   * go along, onto a vessel too, else as {@link #move(LocPosition, MoveInfoBean, Boolean, Boolean)}: a load from off the
   * vessel takes only the payloads along, a shift on board takes the combo along.
   */
  public void move(LocPosition inPosition, MoveInfoBean inMoveInfo, Boolean inAttachChassis) throws BizViolation {
    if (Boolean.TRUE.equals(inAttachChassis)) {
      registerMove(null, inPosition, null, inMoveInfo, Boolean.TRUE, Boolean.TRUE);
      return;
    }
    move(inPosition, inMoveInfo, Boolean.TRUE, Boolean.FALSE);
  }

  /**
   * Moves the unit, and the units of its combo (its chassis and accessories) with it, to the position; loaded onto a vessel
   * from off it, the unit leaves its chassis and accessories (its payloads theirs), which stay, at the time of the load (so that
   * its undo, which takes back what was recorded since the load, takes those dismounts back too), and takes its payloads aboard.
   * A move to another position (or a forced one) is recorded as a move event, a shift on one carrier as such, else of the
   * move info's kind, else of the kind the two positions give, and counted.
   */
  public void move(LocPosition inPosition, MoveInfoBean inMoveInfo, Boolean inRecordEvent, Boolean inForce) throws BizViolation {
    LocPosition from = getUfvLastKnownPosition();
    boolean loading = inPosition != null && inPosition.isVesselPosition() && (from == null || !from.isVesselPosition());
    Unit unit = getUfvUnit();
    if (loading && unit != null) {
      inMoveInfo = inMoveInfo == null ? new MoveInfoBean() : inMoveInfo;
      if (inMoveInfo.getTimePutComplete() == null) {
        inMoveInfo.setTimePutComplete(inMoveInfo.getTimePut() != null ? inMoveInfo.getTimePut() : new Date()); // one time for the dismounts and the load (moveThisVisit would take a later one)
      }
      Date time = inMoveInfo.getTimePutComplete();
      for (Unit u : unit.getUnitsToDetachFrom()) {
        unit.detach(u, null, true, time);
      }
      for (Unit u : unit.getRelatedUnits()) {
        if (!EqUnitRoleEnum.PAYLOAD.equals(u.getUnitEqRole())) {
          u.detach(u.getUnitRelatedUnit(), null, true, time);
        }
      }
    }
    moveThisVisit(inPosition, inMoveInfo, inForce);
    moveCombo(inPosition, inMoveInfo, inForce, Boolean.TRUE);
  }

  /**
   * Moves this visit only; its move event is the one for the unit's role (a payload's load is UNIT_PAYLOAD_LOAD); come into the
   * facility off its carrier (not shifted on board it), the unit records its arrival. A unit on its carriage keeps its slot on
   * it unless the position gives one; one on none, as a chassis, takes a yard position without one.
   */
  private void moveThisVisit(LocPosition inPosition, MoveInfoBean inMoveInfo, Boolean inForce) throws BizViolation {
    LocPosition from = getUfvLastKnownPosition();
    boolean onCarriage = getUfvUnit() != null && getUfvUnit().getUnitCarriageUnit() != null;
    inPosition = keepingOwnSlotOnCarriage(inPosition);
    if (inPosition != null && inPosition.isWheeled() && !onCarriage) {
      inPosition = withoutSlotOnCarriage(inPosition);
    }
    boolean arriving = isTransitStatePriorTo(UfvTransitStateEnum.S30_ECIN);
    Date time = inMoveInfo == null || inMoveInfo.getTimePutComplete() == null ? new Date() : inMoveInfo.getTimePutComplete();
    updateLastKnownPosition(inPosition, time);
    if (inMoveInfo != null && inMoveInfo.getEcsUnitRef() != null) {
      setUfvEcsUnitReference(inMoveInfo.getEcsUnitRef());
    }
    if (inPosition != null && (Boolean.TRUE.equals(inForce) || !inPosition.equals(from))) {
      LocPosition carrierPos = inPosition.isCarrierPosition() ? inPosition : from != null && from.isCarrierPosition() ? from : null;
      EventEnum event = moveEventOf(from, inPosition, carrierPos);
      if (event != EventEnum.UNIT_SHIFT_ON_CARRIER && inMoveInfo != null && inMoveInfo.getMoveKind() != null) {
        event = MoveEvent.moveKind2EventEnum(inMoveInfo.getMoveKind());
      }
      if (getUfvUnit() != null) {
        event = UnitEventMap.getRoleSpecificEvent(event, getUfvUnit().getUnitEqRole());
      }
      MoveEvent.recordMoveEvent(this, from, inPosition, carrierPos == null ? null : carrierPos.resolveInboundCarrierVisit(), inMoveInfo, event);
      incrementMoveCount();
    }
    doAnyMoveCompletions(inPosition, time);
    if (arriving && isTransitStateAtLeast(UfvTransitStateEnum.S30_ECIN) && (from == null || !from.isSameLocation(inPosition))) {
      recordCarrierEvent(from, true, time);
    }
  }

  /** The event of a move between the positions: a shift on one carrier, onto or off a vessel, train or truck, else a yard move. */
  private static EventEnum moveEventOf(LocPosition inFrom, LocPosition inTo, LocPosition inCarrierPos) {
    if (inCarrierPos == null) {
      return EventEnum.UNIT_YARD_MOVE;
    }
    boolean onto = inCarrierPos == inTo;
    if (onto && inFrom != null && inFrom.isCarrierPosition() && inFrom.isSameLocation(inTo)) {
      return EventEnum.UNIT_SHIFT_ON_CARRIER;
    }
    if (inCarrierPos.isVesselPosition()) {
      return onto ? EventEnum.UNIT_LOAD : EventEnum.UNIT_DISCH;
    }
    if (inCarrierPos.isRailPosition()) {
      return onto ? EventEnum.UNIT_RAMP : EventEnum.UNIT_DERAMP;
    }
    return onto ? EventEnum.UNIT_DELIVER : EventEnum.UNIT_RECEIVE;
  }

  public void moveOrCorrectPosition(LocPosition inPosition, MoveInfoBean inMoveInfo) throws BizViolation {
    moveOrCorrectPosition(inPosition, inMoveInfo, Boolean.TRUE);
  }

  /**
   * Moves when the position is in another block than the current one; a shift within the block only
   * corrects. A shift on board the same carrier only corrects, unless shifts on board are registered by
   * this system: then it is registered as a move.
   */
  public void moveOrCorrectPosition(LocPosition inPosition, MoveInfoBean inMoveInfo, Boolean inRecordEvent) throws BizViolation {
    LocPosition current = getUfvLastKnownPosition();
    if (current != null && inPosition != null && current.isCarrierPosition() && inPosition.isCarrierPosition()) {
      CarrierVisit cv = inPosition.resolveOutboundCarrierVisit();
      if (cv != null && cv.equals(current.resolveOutboundCarrierVisit()) && BentoUtils.bentoProcessingMechanismShiftOnBoardSetToN4()) {
        registerMove(EventEnum.UNIT_SHIFT_ON_CARRIER, inPosition, cv, inMoveInfo, Boolean.TRUE, Boolean.FALSE);
      } else {
        correctPosition(inPosition, Boolean.TRUE.equals(inRecordEvent));
      }
    } else if (current != null && inPosition != null && current.isCorePositionChanged(inPosition)) {
      move(inPosition, inMoveInfo, inRecordEvent, Boolean.FALSE);
    } else {
      correctPosition(inPosition, Boolean.TRUE.equals(inRecordEvent));
    }
  }

  /** Moves the unit (with its combo when asked) to the position; each move records its move event with the carrier. */
  protected void registerMove(EventEnum inEventEnum, LocPosition inNewPos, CarrierVisit inCarrierVisit, MoveInfoBean inMoveInfo,
                              Boolean inIsAppliedToCombo, Boolean inIsAttachedCarriage) throws BizViolation {
    moveThisVisit(inNewPos, inMoveInfo, Boolean.FALSE);
    if (Boolean.TRUE.equals(inIsAppliedToCombo)) {
      moveCombo(inNewPos, inMoveInfo, Boolean.FALSE, inIsAttachedCarriage);
    }
  }

  /** The position, with the unit's own slot on its carriage when it rides one and the position gives none. */
  private LocPosition keepingOwnSlotOnCarriage(LocPosition inPosition) {
    LocPosition from = getUfvLastKnownPosition();
    return inPosition != null && from != null && inPosition.getPosSlotOnCarriage() == null && getUfvUnit() != null
        && getUfvUnit().getUnitCarriageUnit() != null ? LocPosition.copyUpdatePosition(from, inPosition, false, false, true) : inPosition;
  }

  /** Its own copy of the position, without a slot on carriage: the position of a unit that rides no carriage. */
  static LocPosition withoutSlotOnCarriage(LocPosition inPosition) throws BizViolation {
    LocPosition pos = LocPosition.copyUpdatePosition(inPosition, inPosition, false, false, false);
    pos.updatePosSlotOnCarriage(null);
    return pos;
  }

  /**
   * Moves the visits of the other units of this unit's combo (its carriage when asked) to the position, each unit on a carriage
   * keeping its own slot on it; taken aboard with this unit loaded, they leave with its carrier.
   */
  private void moveCombo(LocPosition inNewPos, MoveInfoBean inMoveInfo, Boolean inForce, Boolean inIsAttachedCarriage) throws BizViolation {
    Unit unit = getUfvUnit();
    if (unit == null) {
      return;
    }
    boolean loaded = inNewPos != null && inNewPos.isCarrierPosition() && isTransitState(UfvTransitStateEnum.S60_LOADED);
    for (Unit related : unit.getRelatedUnits()) {
      boolean carriage = related.equals(unit.getCarriageUnit());
      if (related != unit && (!carriage || Boolean.TRUE.equals(inIsAttachedCarriage)) && related.getUnitActiveUfv() != null) {
        if (loaded) {
          related.getUnitActiveUfv().setUfvActualObCv(getUfvObCv());
        }
        LocPosition own = related.getUnitActiveUfv().getUfvLastKnownPosition();
        related.getUnitActiveUfv().moveThisVisit(inNewPos != null && own != null && related.getUnitCarriageUnit() != null
            ? LocPosition.copyUpdatePosition(own, inNewPos, false, false, true) : inNewPos, inMoveInfo, inForce);
      }
    }
  }

  /**
   * Puts right where the unit is without counting a move; corrected where the unit now is (its active visit), the other units
   * of its combo are put where it now stands, each unit on a carriage keeping its own slot on it, as a move takes them along;
   * the unit itself, on a carriage, keeps its own slot on it unless the position gives one.
   */
  public void correctPosition(LocPosition inPosition, boolean inRecordEvent) throws BizViolation {
    keepPosition(keepingOwnSlotOnCarriage(inPosition));
    Unit unit = getUfvUnit();
    for (Unit related : unit == null || inPosition == null || !equals(unit.getUnitActiveUfv()) ? new ArrayList<Unit>() : unit.getRelatedUnits()) {
      UnitFacilityVisit ufv = related.getUnitActiveUfv();
      LocPosition own = ufv == null ? null : ufv.getUfvLastKnownPosition();
      if (ufv != null) {
        ufv.keepPosition(own != null && related.getUnitCarriageUnit() != null ? LocPosition.copyUpdatePosition(own, inPosition, false, false, true)
            : withoutSlotOnCarriage(inPosition));
      }
    }
  }

  /** Puts the unit at the position; its equipment state keeps it as the equipment's last position. */
  private void keepPosition(LocPosition inPosition) {
    setUfvLastKnownPosition(inPosition);
    EquipmentState eqs = getUfvUnit() == null ? null : getUfvUnit().getUnitEquipmentState();
    if (eqs != null && inPosition != null) {
      eqs.setEqsLastPosName(inPosition.getPosName());
      eqs.setEqsLastPosLocType(inPosition.getPosLocType());
    }
  }

  /**
   * After a move: a unit put down in the yard is in the yard (a loaded one too), one put on its outbound carrier is loaded, a payload
   * put on a carrier takes its master's transit state.
   */
  public void doAnyMoveCompletions(LocPosition inPosition) {
    doAnyMoveCompletions(inPosition, new Date());
  }

  /** The same at the time of the move (move hands its own). */
  private void doAnyMoveCompletions(LocPosition inPosition, Date inTime) {
    if (inPosition == null) {
      return;
    }
    if (inPosition.isYardPosition() && isTransitStatePriorTo(UfvTransitStateEnum.S40_YARD)) {
      advanceTransitState(UfvTransitStateEnum.S40_YARD, inTime);
    } else if (inPosition.isYardPosition() && isTransitState(UfvTransitStateEnum.S60_LOADED)) {
      setUfvTransitState(UfvTransitStateEnum.S40_YARD);
      setUfvTimeOfLoading(null);
    } else if (inPosition.isCarrierPosition() && getUfvObCv() != null && getUfvObCv().equals(inPosition.resolveOutboundCarrierVisit())) {
      advanceTransitState(UfvTransitStateEnum.S60_LOADED, inTime);
    } else if (inPosition.isCarrierPosition() && getUfvUnit() != null && EqUnitRoleEnum.PAYLOAD.equals(getUfvUnit().getUnitEqRole())
        && getUfvUnit().getUnitRelatedUnit() != null && getUfvUnit().getUnitRelatedUnit().getUnitActiveUfv() != null) {
      advanceTransitState(getUfvUnit().getUnitRelatedUnit().getUnitActiveUfv().getUfvTransitState(), inTime);
    }
  }

  public void incrementMoveCount() {
    setUfvMoveCount(getUfvMoveCount() == null ? 1L : getUfvMoveCount() + 1);
  }

  /** Part of the unit was discharged: the visit is on its way in. */
  public void doPartialDischarge() {
    advanceTransitState(UfvTransitStateEnum.S20_INBOUND, new Date());
  }

  public boolean isDischargeRecorded() {
    return isTransitStateAtLeast(UfvTransitStateEnum.S30_ECIN) && getUfvActualIbCv() != null
        && getUfvArrivePosition() != null && getUfvArrivePosition().isVesselPosition();
  }

  public LocPosition getLastYardPosition() {
    LocPosition pos = getUfvLastKnownPosition();
    return pos != null && pos.isYardPosition() ? pos : null;
  }

  public String findSlotOnCarriage() {
    LocPosition pos = getUfvLastKnownPosition();
    return pos == null ? null : pos.getPosSlotOnCarriage();
  }

  /** Gives this visit its own copy of its position on the slot: the position it shares with the units moved with it, and its moves, keep theirs. */
  public void updateSlotOnCarriage(String inSlot) throws BizViolation {
    LocPosition pos = getUfvLastKnownPosition();
    if (pos != null) {
      pos = LocPosition.copyUpdatePosition(pos, pos, true, true, true);
      pos.updatePosSlotOnCarriage(inSlot);
      setUfvLastKnownPosition(pos);
    }
  }

  /** A visit whose position is taken by another unit's visit (its position has a conflict mark). */
  public boolean hasPositionConflict() {
    return getUfvSparcsNote() != null && getUfvSparcsNote().startsWith(CONFLICT_NOTE);
  }

  public void markUfvForPlanConflict(CarrierVisit inCv) {
    setUfvSparcsNote(CONFLICT_NOTE + (inCv == null ? "" : inCv.getCvId()));
  }

  /** Clears the conflict mark; false when there was none. */
  public boolean revertConflictPosition() {
    if (!hasPositionConflict()) {
      return false;
    }
    setUfvSparcsNote(null);
    return true;
  }

  /** Clears the conflict mark of this visit, in conflict with the plan of the visit given. */
  public boolean revertConflictPosition(UnitFacilityVisit inPlannedUfv) {
    return revertConflictPosition();
  }

  private static final String CONFLICT_NOTE = "CONFLICT:";

  //--------------------------------------------------------------------------------------------
  // carriers, updates
  //--------------------------------------------------------------------------------------------

  public void updateObCv(CarrierVisit inCv) {
    setUfvIntendedObCv(inCv);
    setUfvActualObCv(inCv);
  }

  public void updateActualIbCv(CarrierVisit inCv) {
    setUfvActualIbCv(inCv);
  }

  public void updateUfvIsDirectIbToObMove(Boolean inValue) {
    setUfvIsDirectIbToObMove(inValue);
  }

  public void updateUfvRestowType(RestowTypeEnum inType) {
    setUfvRestowType(inType);
  }

  public void updateUfvTimeIn(Date inTime) {
    setUfvTimeIn(inTime);
  }

  public void updateRailConeStatus(RailConeStatusEnum inStatus) throws BizViolation {
    setUfvRailConeStatus(inStatus);
  }

  public void updateCurrentDoorDir(DoorDirectionEnum inDir) {
    setUfvDoorDirection(inDir);
  }

  public void updateHasActiveAlarm(boolean inHasAlarm) {
    _hasActiveAlarm = Boolean.valueOf(inHasAlarm);
  }

  public Boolean getUfvHasActiveAlarm() {
    return _hasActiveAlarm == null ? Boolean.FALSE : _hasActiveAlarm;
  }

  public List<EventEcAlarm> getUfvAlarms() {
    return _alarms == null ? new ArrayList<EventEcAlarm>() : _alarms;
  }

  public Boolean getUfvIsPowerConnected() {
    return getUfvUnit() == null ? Boolean.FALSE : Boolean.valueOf(Boolean.TRUE.equals(getUfvUnit().getUnitIsPowered()));
  }

  /** Before an upcoming load the empty's flex fields name the carrier it is to be loaded onto. */
  public void updateFlexLoadMTFieldsForUpcomingLoadMove(CarrierVisit inCv) {
    if (inCv != null) {
      setUfvFlexString10(inCv.getCvId());
    }
  }

  public String obtainUfvStowFactor() {
    return getUfvStowFactor();
  }

  public Long getUfvDwellDays() {
    if (getUfvTimeIn() == null) {
      return 0L;
    }
    Date end = getUfvTimeOut() == null ? new Date() : getUfvTimeOut();
    long days = (end.getTime() - getUfvTimeIn().getTime()) / MILLIS_PER_DAY;
    // With DWELL_DAYS_CALC on, the day of arrival counts as a dwell day.
    return Long.valueOf(InventoryConfig.DWELL_DAYS_CALC.isOn(ContextHelper.getThreadUserContext()) ? days + 1 : days);
  }

  private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

  /** Biz fields read by queries of visits: those of the visit's unit, and those the module's synthesizer gives. */
  public Double getUnitGoodsAndCtrWtKg() {
    return getUfvUnit().getUnitGoodsAndCtrWtKg();
  }

  public Object getUfvComplexPosition() {
    return synthesized(InventoryBizMetafield.UFV_COMPLEX_POSITION);
  }

  public Object getUfvPositionPlannedFinal() {
    return synthesized(InventoryBizMetafield.UFV_POSITION_PLANNED_FINAL);
  }

  public Object getUfvCvPlusOprIBActual() {
    return synthesized(InventoryBizMetafield.UFV_CV_PLUS_OPR_I_B_ACTUAL);
  }

  public Object getUfvCvPlusOprOBActual() {
    return synthesized(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_ACTUAL);
  }

  public Object getUfvCvPlusOprOBIntended() {
    return synthesized(InventoryBizMetafield.UFV_CV_PLUS_OPR_O_B_INTENDED);
  }

  private Object synthesized(MetafieldId inField) {
    return new InventorySynthesizer().synthesizeFieldValue(inField, null, this);
  }

  public Date getUfvCalculatedLastFreeDayDate() {
    return getUfvCalculatedLastFreeDayDate(UnitStorageManagerPea.STORAGE);
  }

  /** The last free day the storage calculation gives for the charge (line storage, power (reefer), or storage), else the manual one. */
  public Date getUfvCalculatedLastFreeDayDate(String inEventType) {
    boolean line = inEventType != null && inEventType.contains("LINE");
    boolean power = inEventType != null && (inEventType.contains("POWER") || inEventType.contains("REEFER"));
    Date lfd = ((UnitStorageManager) Roastery.getBean("unitStorageManager")).getLastFreeDay(this,
        line ? UnitStorageManagerPea.LINE_STORAGE : power ? UnitStorageManagerPea.POWER : UnitStorageManagerPea.STORAGE);
    return lfd != null ? lfd : line ? getUfvLineLastFreeDay() : power ? getUfvPowerLastFreeDay() : getUfvLastFreeDay();
  }

  /** The figures of the visit's storage calculation (rule, dwell, free days, days paid and owed, guarantee), as the storage tab shows them. */
  public ValueHolder getUfvStorageCalcDto() throws BizViolation {
    return calcDto(UnitStorageManagerPea.STORAGE, "ufvStorageRule");
  }

  /** The figures of the visit's line storage calculation. */
  public ValueHolder getUfvLineStorageCalcDto() {
    return calcDto(UnitStorageManagerPea.LINE_STORAGE, "ufvLineStorageRule");
  }

  /** The figures of the visit's power (reefer) calculation. */
  public ValueHolder getUfvPowerCalcDto() {
    return calcDto(UnitStorageManagerPea.POWER, "ufvPowerRule");
  }

  /** The storage manager's figures of the charge; its rule's (srule...) also under the names the tab reads them by (prefix...). */
  private ValueHolder calcDto(String inChargeFor, String inRulePrefix) {
    ValueObject dto = (ValueObject) storageManager().getStorageCalculationDto(this, inChargeFor);
    for (Object field : dto.getMetafieldIdValueMapCopy().keySet()) {
      String id = ((MetafieldId) field).getFieldId();
      if (id.startsWith("srule")) {
        dto.setFieldValue(MetafieldIdFactory.valueOf(inRulePrefix + id.substring("srule".length())), dto.getFieldValue((MetafieldId) field));
      }
    }
    return dto;
  }

  private static UnitStorageManager storageManager() {
    return (UnitStorageManager) Roastery.getBean("unitStorageManager");
  }

  /** The minutes a reefer's monitoring may be late before the next round is due (setting MONITOR_SLOP_TIME). */
  public Long getUfvMonitorSlopTime() {
    return InventoryConfig.MONITOR_SLOP_TIME.getValue(ContextHelper.getThreadUserContext());
  }

  /** A guarantee day before the visit started is refused. */
  public BizViolation validateGuaranteeDay(UnitFacilityVisit inUfv, Date inGuaranteeDay, BizViolation inPrior) {
    if (inGuaranteeDay != null && inUfv.getUfvTimeIn() != null && inGuaranteeDay.before(inUfv.getUfvTimeIn())) {
      return BizViolation.create(InventoryPropertyKeys.EDI__GUARANTEE_EARLIER, inPrior, inGuaranteeDay);
    }
    return inPrior;
  }

  public UnitFacilityVisitVisibility getUfvVisibility() {
    return new UnitFacilityVisitVisibility(this);
  }

  /** The visit of this unit whose outbound or inbound carrier is the carrier visit. */
  public UnitFacilityVisit getUfvFromUfvSet(CarrierVisit inCv) {
    if (inCv == null || getUfvUnit() == null) {
      return null;
    }
    for (UnitFacilityVisit ufv : getUfvUnit().getUnitUfvSet()) {
      if (inCv.equals(ufv.getUfvActualObCv()) || inCv.equals(ufv.getUfvActualIbCv())) {
        return ufv;
      }
    }
    return null;
  }

  /**
   * Sets the visit to the states, carriers, position and times of the parms. A visit state not given follows the
   * transit state: advised before inbound, departed or retired at the end, active in between. With history erased, the
   * history after the transit state goes first (eraseHistoryAfter). The parms' event, if any, is recorded on the unit
   * with their note and the visit's field changes. A payload explicitly detached leaves its master's combo as a primary unit;
   * with no position or slot given, it goes to the yard (S40_YARD) or onto the outbound carrier given (loaded, departed). A
   * combo's primary unit back to S40_YARD from out of the yard with none given goes to the yard and takes its combo along,
   * each unit rectified as it is, on its own copy of the position keeping its slot on its carriage.
   */
  public void rectify(RectifyParms inParms) throws BizViolation {
    FieldChangeTracker tracker = new FieldChangeTracker(this);
    UfvTransitStateEnum transitState = inParms.getUfvTransitState();
    if (inParms.isEraseHistory() && transitState != null) {
      eraseHistoryAfter(transitState, inParms.getRecallDepartedObCv() != null);
    }
    if (transitState != null) {
      setUfvTransitState(transitState);
    }
    if (UfvTransitStateEnum.S70_DEPARTED.equals(transitState)) {
      setUfvHorizon(DateUtil.getLongTimeOut(inParms.getTimeOut() == null ? new Date() : inParms.getTimeOut()));
    }
    UnitVisitStateEnum visitState = inParms.getUnitVisitState();
    if (visitState == null && transitState != null) {
      visitState = UfvTransitStateEnum.S10_ADVISED.equals(transitState) ? UnitVisitStateEnum.ADVISED
          : UfvTransitStateEnum.S70_DEPARTED.equals(transitState) ? UnitVisitStateEnum.DEPARTED
          : UfvTransitStateEnum.S99_RETIRED.equals(transitState) ? UnitVisitStateEnum.RETIRED : UnitVisitStateEnum.ACTIVE;
    }
    if (UnitVisitStateEnum.ACTIVE.equals(visitState)) {
      activate();
    } else if (visitState != null) {
      setUfvVisitState(visitState);
      if (getUfvUnit() != null && (this.equals(getUfvUnit().getUnitActiveUfv())
          || getUfvUnit().getUnitActiveUfv() == null && !UnitVisitStateEnum.ADVISED.equals(visitState))) {
        getUfvUnit().setUnitActiveUfv(this);
        getUfvUnit().changeVisitState(visitState);
      }
    }
    if (inParms.getIbCv() != null) {
      setUfvActualIbCv(inParms.getIbCv());
    }
    if (inParms.getObCv() != null) {
      setUfvActualObCv(inParms.getObCv());
    }
    Unit unit = getUfvUnit();
    boolean detach = Boolean.TRUE.equals(inParms.getExplicitDetach()) && unit != null && EqUnitRoleEnum.PAYLOAD.equals(unit.getUnitEqRole())
        && unit.getUnitRelatedUnit() != null;
    if (detach) {
      unit.detach(unit.getUnitRelatedUnit(), null, true);
    }
    LocPosition pos = getUfvLastKnownPosition();
    boolean backToYard = inParms.getPosition() == null && inParms.getSlot() == null && isTransitState(UfvTransitStateEnum.S40_YARD)
        && pos != null && !pos.isYardPosition() && (detach || unit != null && EqUnitRoleEnum.PRIMARY.equals(unit.getUnitEqRole())
        && !unit.getRelatedUnits().isEmpty());
    if (inParms.getPosition() != null) {
      updateLastKnownPosition(inParms.getPosition(), inParms.getTimeOfLastMove());
    } else if (inParms.getSlot() != null && isTransitState(UfvTransitStateEnum.S40_YARD)) {
      updateLastKnownPosition(LocPosition.createLocPosition(ContextHelper.getThreadYard(), inParms.getSlot(), null, null),
          inParms.getTimeOfLastMove());
    } else if (inParms.getSlot() != null && getUfvLastKnownPosition() != null) {
      updateLastKnownPosition(LocPosition.createLocPosition(getUfvLastKnownPosition().resolveLocation(), inParms.getSlot(), null),
          inParms.getTimeOfLastMove());
    } else if (backToYard) {
      updateLastKnownPosition(LocPosition.copyUpdatePosition(pos, LocPosition.createLocPosition(ContextHelper.getThreadYard(), null, null, null),
          false, false, true), inParms.getTimeOfLastMove());
    } else if (detach && inParms.getObCv() != null && isTransitStateAtLeast(UfvTransitStateEnum.S60_LOADED)) {
      updateLastKnownPosition(LocPosition.createLocPosition(inParms.getObCv(), null, null), inParms.getTimeOfLastMove());
    } else if (inParms.getTimeOfLastMove() != null) {
      setUfvTimeOfLastMove(inParms.getTimeOfLastMove());
    }
    if (inParms.getTimeIn() != null) {
      setUfvTimeIn(inParms.getTimeIn());
    }
    if (inParms.getTimeOfLoading() != null) {
      setUfvTimeOfLoading(inParms.getTimeOfLoading());
    }
    if (inParms.getTimeOut() != null) {
      setUfvTimeOut(inParms.getTimeOut());
    }
    if (inParms.getEventToRecord() != null) {
      getUfvUnit().recordUnitEvent(inParms.getEventToRecord(), tracker.getChanges(this), inParms.getEventNote());
    }
    if (backToYard && !detach) {
      for (Unit related : unit.getRelatedUnits()) {
        UnitFacilityVisit ufv = related.getUfvForFacilityNewest(getUfvFacility());
        if (ufv != null) {
          LocPosition own = ufv.getUfvLastKnownPosition();
          inParms.setPosition(own == null ? getUfvLastKnownPosition() : LocPosition.copyUpdatePosition(own, getUfvLastKnownPosition(), false, false, true));
          ufv.rectify(inParms);
        }
      }
    }
  }

  /**
   * Erases the history of the visit after the state: the unit's events recorded since the visit began (advised), at or
   * after its arrival (inbound), after its arrival (EC in), else (or with no arrival, or when a departure is recalled, which
   * keeps the arrival) at or after it left the yard (EC out, loading, time out), with the charges billing has not taken of
   * them (and, back before the arrival, the visit's storage charges that start at its time in); the unit's UNIT_CREATE, which
   * comes before the visit even when it bears the same time or a later one, stays. Past the advice, of those only the ones
   * recorded since the move at that time was posted (when the first event applied then or after it was) go: what the unit
   * already had when a move reported with a past time was posted (a stowplan's mount, an advice's update, a gate-in's) stays,
   * though it applies later. The times of the states after it are cleared.
   */
  private void eraseHistoryAfter(UfvTransitStateEnum inState, boolean inDepartureRecalled) {
    int state = Integer.parseInt(inState.getKey().substring(1, 3));
    Date arrival = inDepartureRecalled ? null : earliest(getUfvTimeEcIn(), getUfvTimeIn());
    Date left = earliest(state < 50 ? getUfvTimeEcOut() : null, state < 60 ? getUfvTimeOfLoading() : null, state < 70 ? getUfvTimeOut() : null);
    Date from = state <= 30 && arrival != null ? arrival : left;
    List history = getUfvUnit() == null ? Collections.emptyList() : ((ServicesManager) Roastery.getBean("servicesManager")).getEventHistory(getUfvUnit());
    Date movedAt = null;
    Date posted = null;
    for (Object o : history) {
      Event event = (Event) o;
      Date at = event.getEvntAppliedDate();
      if (from != null && !at.before(from) && (movedAt == null || at.before(movedAt) || at.equals(movedAt) && event.getEvntCreated().before(posted))) {
        movedAt = at;
        posted = event.getEvntCreated();
      }
    }
    List<Event> erased = new ArrayList<Event>();
    Collection<Serializable> erasedGkeys = new ArrayList<Serializable>();
    for (Object o : history) {
      Event event = (Event) o;
      Date at = event.getEvntAppliedDate();
      if (!EventEnum.UNIT_CREATE.getKey().equals(event.getEventTypeId())
          && (state == 10 ? getUfvCreateTime() == null || !event.getEvntCreated().before(getUfvCreateTime())
          : (state == 30 && arrival != null ? at.after(arrival) : from != null && !at.before(from)) && !event.getEvntCreated().before(posted))) {
        erased.add(event);
        erasedGkeys.add(event.getEvntGkey());
      }
    }
    if (!erased.isEmpty()) {
      UnitEventExtractManager.deleteExtractedEvents(erasedGkeys);
      for (Event event : erased) {
        HibernateApi.getInstance().delete(event);
      }
    }
    if (state < 30 && !inDepartureRecalled) {
      UnitEventExtractManager.deleteStorageCharges(this);
      setUfvTimeEcIn(null);
      setUfvTimeIn(null);
    }
    if (state < 50) {
      setUfvTimeEcOut(null);
    }
    if (state < 60) {
      setUfvTimeOfLoading(null);
    }
    if (state < 70) {
      setUfvTimeOut(null);
      setUfvTimeComplete(null);
    }
  }

  private static Date earliest(Date... inTimes) {
    Date earliest = null;
    for (Date time : inTimes) {
      if (time != null && (earliest == null || time.before(earliest))) {
        earliest = time;
      }
    }
    return earliest;
  }

  //--------------------------------------------------------------------------------------------
  // yard visits and work instructions
  //--------------------------------------------------------------------------------------------

  public List getUfvUyvList() {
    return getUfvUyvSet() == null ? new ArrayList() : new ArrayList(getUfvUyvSet());
  }

  /** The yard visit of this visit in the yard, created when there is none. */
  public UnitYardVisit getUyvForYard(Yard inYard) {
    if (getUfvUyvSet() == null) {
      setUfvUyvSet(new HashSet());
    }
    for (Object o : getUfvUyvSet()) {
      UnitYardVisit uyv = (UnitYardVisit) o;
      if (inYard == null || inYard.equals(uyv.getUyvYard())) {
        return uyv;
      }
    }
    UnitYardVisit uyv = UnitYardVisit.create(this, inYard);
    getUfvUyvSet().add(uyv);
    return uyv;
  }

  public List<WorkInstruction> getCurrentWiList() {
    return getCurrentWiList(true);
  }

  /** The work instructions of the visit in move-number order, without the completed ones unless asked. */
  public List<WorkInstruction> getCurrentWiList(boolean inExcludeComplete) {
    List<WorkInstruction> wis = new ArrayList<WorkInstruction>();
    if (getUfvUyvSet() != null) {
      for (Object o : getUfvUyvSet()) {
        for (Object wi : ((UnitYardVisit) o).getUyvWiList()) {
          if (!inExcludeComplete || !WiMoveStageEnum.COMPLETE.equals(((WorkInstruction) wi).getWiMoveStage())) {
            wis.add((WorkInstruction) wi);
          }
        }
      }
    }
    Collections.sort(wis, new Comparator<WorkInstruction>() {
      public int compare(WorkInstruction inA, WorkInstruction inB) {
        Double a = inA.getWiMoveNumber() == null ? 0d : inA.getWiMoveNumber();
        Double b = inB.getWiMoveNumber() == null ? 0d : inB.getWiMoveNumber();
        return a.compareTo(b);
      }
    });
    return wis;
  }

  public WorkInstruction getNextWorkInstruction() {
    List<WorkInstruction> wis = getCurrentWiList(true);
    return wis.isEmpty() ? null : wis.get(0);
  }

  public WorkInstruction getLastWorkInstruction() {
    List<WorkInstruction> wis = getCurrentWiList(true);
    return wis.isEmpty() ? null : wis.get(wis.size() - 1);
  }

  public WorkInstruction getCompletedWorkInstruction() {
    WorkInstruction last = null;
    for (WorkInstruction wi : getCurrentWiList(false)) {
      if (WiMoveStageEnum.COMPLETE.equals(wi.getWiMoveStage())) {
        last = wi;
      }
    }
    return last;
  }

  public WorkInstruction findLatestPlan() {
    return getLastWorkInstruction();
  }

  public boolean hasPlan() {
    return getNextWorkInstruction() != null;
  }

  public WorkInstruction getFinalPlanForMoveKind(WiMoveKindEnum inMoveKind) {
    WorkInstruction last = null;
    for (WorkInstruction wi : getCurrentWiList(true)) {
      if (inMoveKind.equals(wi.getWiMoveKind())) {
        last = wi;
      }
    }
    return last;
  }

  public LocPosition getFinalPlannedPosition() {
    WorkInstruction wi = getLastWorkInstruction();
    return wi == null ? null : wi.getWiToPosition();
  }

  public LocPosition getFinalPlannedPositionForMoveKind(WiMoveKindEnum inMoveKind) {
    WorkInstruction wi = getFinalPlanForMoveKind(inMoveKind);
    return wi == null ? null : wi.getWiToPosition();
  }

  public boolean hasPlannedWiWithinComplex(WiMoveKindEnum inMoveKind) {
    return getFinalPlanForMoveKind(inMoveKind) != null;
  }

  public boolean hasIncompleteWiForCarrierVisit(WiMoveStageEnum[] inStages, CarrierVisit inCv) {
    List<WiMoveStageEnum> stages = Arrays.asList(inStages);
    for (WorkInstruction wi : getCurrentWiList(true)) {
      if (stages.contains(wi.getWiMoveStage()) && inCv != null && inCv.equals(getCvFromWi(inCv))) {
        return true;
      }
    }
    return false;
  }

  /** The carrier the visit's planned moves put the unit on, else the one given. */
  public CarrierVisit getCvFromWi(CarrierVisit inCv) {
    LocPosition pos = getFinalPlannedPosition();
    CarrierVisit cv = pos == null ? null : pos.resolveOutboundCarrierVisit();
    return cv != null ? cv : inCv;
  }

  /** Ready for the hatch clerk to load onto the carrier: null when ready, else why not. */
  public PropertyKey isUfvReadyToLoadByHatchClerk(CarrierVisit inCv) throws BizViolation {
    if (isTransitStateAtLeast(UfvTransitStateEnum.S60_LOADED)) {
      return InventoryPropertyKeys.EQUIPMENT_ALREADY_DEPARTED;
    }
    if (inCv != null && getUfvObCv() != null && !inCv.equals(getUfvObCv())) {
      return InventoryPropertyKeys.ERROR_INCORRECT_OB_CARRIER;
    }
    return null;
  }

  public boolean isUfvReadyToDischByHatchClerk() {
    return isTransitStatePriorTo(UfvTransitStateEnum.S30_ECIN);
  }

  /** Another visit can take this one's place in the vessel load: same facility, not yet loaded. */
  public boolean isUfvSwappableForVesselLoad(UnitFacilityVisit inOther) {
    return inOther != null && inOther != this && isForFacility(inOther.getUfvFacility()) && isTransitStatePriorTo(UfvTransitStateEnum.S60_LOADED);
  }

  public boolean isUfvSwappableHasLoadPlan(UnitFacilityVisit inOther, boolean inCheckPlan) {
    return isUfvSwappableForVesselLoad(inOther) && (!inCheckPlan || inOther.hasPlan());
  }

  public void validateUfvSwappableForVesselLoad(UnitFacilityVisit inOther) throws BizViolation {
    if (!isUfvSwappableForVesselLoad(inOther)) {
      throw BizViolation.create(InventoryPropertyKeys.NULL_UFV_IN_SWAP_CHECK, null, getPrimaryEqId());
    }
  }

  public Object getField(MetafieldId inField) {
    return getFieldValue(inField);
  }

  /** Before an update of the visit is saved, the changes are recorded as a property update of its unit. */
  public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
    if (getUfvUnit() != null && inChanges.getFieldChangeCount() > 0) {
      getUfvUnit().recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, inChanges, null);
    }
  }

  /** The details of the carrier visit the unit leaves on, or else arrived on. */
  public VisitDetails getCvCvd() {
    CarrierVisit cv = getUfvActualObCv() != null ? getUfvActualObCv() : getUfvActualIbCv();
    return cv == null ? null : cv.getCvCvd();
  }

  /** The slot on the railcar while the unit is on one. */
  public String getUfvRailcarPositionSlot() {
    LocPosition pos = getUfvLastKnownPosition();
    return pos != null && pos.isRailPosition() ? pos.getPosSlot() : null;
  }

  /** The free days of the charge the storage rules allow this visit. */
  public Long getUfvFreeDays(String inChargeFor) {
    return Long.valueOf(UnitStorageCalculation.calculateStorage(this, null, null, null, null, inChargeFor).getFreeDaysAllowed());
  }

  /** The fields of the next work instruction of the visit; null when it has none. */
  public static ValueHolder getNextWiValueHolder(Serializable inUfvGkey, MetafieldIdList inFields) {
    UnitFacilityVisit ufv = hydrate(inUfvGkey);
    WorkInstruction wi = ufv == null ? null : ufv.getNextWorkInstruction();
    if (wi == null) {
      return null;
    }
    ValueObject vo = wi.getValueObject();
    for (MetafieldId field : inFields) {
      vo.setFieldValue(field, wi.getFieldValue(field));
    }
    return vo;
  }

  /**
   * Adds to the set the events of the type, in its form for the unit's role (a payload's discharge is UNIT_PAYLOAD_DISCH),
   * recorded on the unit since the undone move (the visit's last move of it) was posted, else since this visit began; with a
   * discharge, the arrival off the vessel that it recorded too.
   */
  public void findListOfEventsToBeDeleted(EventType inEventType, Collection<Serializable> inOutEventGkeys) {
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    EventEnum undone = EventEnum.getEnum(inEventType.getEvnttypeId());
    EqUnitRoleEnum role = getUfvUnit().getUnitEqRole();
    Set<String> typeIds = new HashSet<String>();
    typeIds.add(undone == null ? inEventType.getEvnttypeId() : UnitEventMap.getRoleSpecificEvent(undone, role).getKey());
    if (EventEnum.UNIT_DISCH.equals(undone)) {
      typeIds.add(UnitEventMap.getRoleSpecificEvent(EventEnum.UNIT_IN_VESSEL, role).getKey());
    }
    MoveEvent move = MoveEvent.getLastMoveEvent(this, undone == null ? inEventType
        : EventType.resolveIEventType(UnitEventMap.getRoleSpecificEvent(undone, role)));
    Date since = move == null ? getUfvCreateTime() : move.getEvntCreated();
    for (Object o : sm.getEventHistory(getUfvUnit())) {
      Event event = (Event) o;
      if (typeIds.contains(event.getEventTypeId())
          && (since == null || event.getEvntCreated() == null || !event.getEvntCreated().before(since))) {
        inOutEventGkeys.add(event.getEventGKey());
      }
    }
  }

  /**
   * Gives the visits in the facility of the primary units of the combo that reached the state but
   * have no time out (this visit included) the time out.
   */
  public void updateOtherPrimaryUnitComboUfvTimeOut(UfvTransitStateEnum inState, Date inTimeOut) {
    List<Unit> units = new ArrayList<Unit>(getUfvUnit().getAttachedUnitsAll());
    units.add(getUfvUnit());
    for (Unit unit : units) {
      if (unit != getUfvUnit() && !EqUnitRoleEnum.PRIMARY.equals(unit.getUeEqRole())) {
        continue;
      }
      UnitFacilityVisit ufv = unit == getUfvUnit() ? this : unit.getUfvForFacilityNewest(getUfvFacility());
      if (ufv != null && inState.equals(ufv.getUfvTransitState()) && ufv.getUfvTimeOut() == null) {
        ufv.setUfvTimeOut(inTimeOut);
      }
    }
  }
}
