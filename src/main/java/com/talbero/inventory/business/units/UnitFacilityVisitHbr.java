/*
 * Holds the persisted state of one UnitFacilityVisitHbr record as private fields. Every field has
 * a getter that returns the stored reference and a setter that overwrites it, with no checks,
 * defaults or derived values. Identity rests on ufvGkey alone: getPrimaryKey, equals and hashCode
 * all read it through getUfvGkey, so an instance whose key is still null equals only itself. The
 * class is abstract and extends HibernatingEntity, so instances come from subclasses. The unit
 * link is ufvUnit here, while UnitHbr keeps unitUfvSet and unitActiveUfv; each side is a plain
 * reference, and setting one side leaves the other unchanged.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.RailConeStatusEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.DoorDirectionEnum;
import com.talbero.inventory.business.atoms.HandlingReasonEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.YardStowRqmntEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent fields of a unit facility visit: one visit of a unit to one facility.
 */
public abstract class UnitFacilityVisitHbr extends HibernatingEntity implements Serializable {

  /**
   * Key that decides identity. While it is null, equals is true only for the same instance and
   * hashCode falls back to the identity hash. Once it is set, any two instances holding the same
   * value are equal.
   */
  private Long ufvGkey;
  /**
   * Unit of this visit, stored as given. Assigning it does not add this visit to that unit's
   * unitUfvSet or make it the unit's unitActiveUfv, because the setter only stores the value.
   */
  private Unit ufvUnit;
  private Facility ufvFacility;
  /**
   * Kept apart from the unit's own unitVisitState, which uses the same UnitVisitStateEnum type.
   * Setting one does not change the other, so the two can differ.
   */
  private UnitVisitStateEnum ufvVisitState;
  private UfvTransitStateEnum ufvTransitState;
  /**
   * Three independent CarrierVisit references. Nothing here requires ufvActualObCv to match
   * ufvIntendedObCv, or any of them to be non-null.
   */
  private CarrierVisit ufvActualIbCv;
  private CarrierVisit ufvActualObCv;
  private CarrierVisit ufvIntendedObCv;
  /**
   * Both positions are independent references and either may be null; ufvArrivePosition is not
   * updated when ufvLastKnownPosition is set.
   */
  private LocPosition ufvArrivePosition;
  private LocPosition ufvLastKnownPosition;
  /**
   * Each time field is a java.util.Date, which is mutable, and the getters return the stored
   * object itself. Calling setTime on a returned Date therefore changes this entity; pass a new
   * Date to the setter instead of editing one in place.
   */
  private Date ufvTimeIn;
  private Date ufvTimeOut;
  private Date ufvTimeComplete;
  private Date ufvTimeOfLastMove;
  private Date ufvTimeOfLoading;
  private Date ufvTimeEcIn;
  private Date ufvTimeEcOut;
  private Date ufvTimeInventory;
  private Date ufvDlvTimeAppntmnt;
  /**
   * ufvCreateTime and ufvChanged are ordinary fields. Nothing in this class sets them when the
   * object is built or when any other setter runs.
   */
  private Date ufvCreateTime;
  private Date ufvChanged;
  /**
   * A Boolean wrapper that starts null, so it has three states. Unboxing it, as in if
   * (getUfvHasChanged()), throws NullPointerException while it is unset. The same holds for every
   * Boolean field in this class, since none has an initializer.
   */
  private Boolean ufvHasChanged;
  /**
   * Ten flex strings and eight flex dates follow. Values are stored verbatim, with no length
   * check, trimming or null handling in these accessors.
   */
  private String ufvFlexString01;
  private String ufvFlexString02;
  private String ufvFlexString03;
  private String ufvFlexString04;
  private String ufvFlexString05;
  private String ufvFlexString06;
  private String ufvFlexString07;
  private String ufvFlexString08;
  private String ufvFlexString09;
  private String ufvFlexString10;
  private Date ufvFlexDate01;
  private Date ufvFlexDate02;
  private Date ufvFlexDate03;
  private Date ufvFlexDate04;
  private Date ufvFlexDate05;
  private Date ufvFlexDate06;
  private Date ufvFlexDate07;
  private Date ufvFlexDate08;
  /**
   * Three parallel groups follow: a party plus guarantee-thru, last-free and paid-thru days, then
   * the same four for Line and for Power. Each field is set on its own, so no order between the
   * dates is enforced, and one group can be filled while the others stay null.
   */
  private ScopedBizUnit ufvGuaranteeParty;
  private Date ufvGuaranteeThruDay;
  private Date ufvLastFreeDay;
  private Date ufvPaidThruDay;
  private ScopedBizUnit ufvLineGuaranteeParty;
  private Date ufvLineGuaranteeThruDay;
  private Date ufvLineLastFreeDay;
  private Date ufvLinePaidThruDay;
  private ScopedBizUnit ufvPowerGuaranteeParty;
  private Date ufvPowerGuaranteeThruDay;
  private Date ufvPowerLastFreeDay;
  private Date ufvPowerPaidThruDay;
  /**
   * The four enum fields below are nullable and have no default, so a new instance reports null
   * for each until it is set.
   */
  private HandlingReasonEnum ufvHandlingReason;
  private DoorDirectionEnum ufvDoorDirection;
  private RestowTypeEnum ufvRestowType;
  private YardStowRqmntEnum ufvYardStowageType;
  /**
   * Current and future housekeeping score/slot pairs, plus a timestamp. Each setter writes one
   * field, so updating a score without its slot or the timestamp leaves them out of step.
   */
  private Long ufvHousekeepingCurrentScore;
  private String ufvHousekeepingCurrentSlot;
  private Long ufvHousekeepingFutureScore;
  private String ufvHousekeepingFutureSlot;
  private String ufvValidateMarryErrors;
  private Date ufvHousekeepingTimeStamp;
  private Boolean ufvIsAutoCheSuitable;
  private Boolean ufvIsDirectIbToObMove;
  private Boolean ufvIsRASPriority;
  private Boolean ufvIsSparcsStopped;
  private Boolean ufvVisibleInSparcs;
  private Boolean ufvVerifiedYardPosition;
  private Boolean ufvVerifiedForLoad;
  private Boolean ufvAnomalyForExpDkng;
  private String ufvSparcsNote;
  /**
   * Long wrappers that start null, with no increment helper. getUfvMoveCount() + 1 throws
   * NullPointerException on a new instance, so a caller adding to it must handle null first.
   */
  private Long ufvMoveCount;
  private Long ufvHorizon;
  /**
   * The four factor strings and the rail slot string are stored as given; no parsing or format
   * check is done here.
   */
  private String ufvSectionFactor;
  private String ufvSegregationFactor;
  private String ufvStackingFactor;
  private String ufvStowFactor;
  private String ufvOptimalRailTZSlot;
  private String ufvEcsUnitReference;
  private CarrierIncompatibilityReasonEnum ufvCarrierIncompatibleReason;
  private RailConeStatusEnum ufvRailConeStatus;
  /**
   * Raw java.util.Set with no declared element type, so the compiler cannot check what goes in.
   * Elements come out as Object and need a cast.
   */
  private Set ufvUyvSet;

  /**
   * Returns the key as Serializable, which is null until a key is assigned.
   */
  public Serializable getPrimaryKey() {
    return getUfvGkey();
  }

  /**
   * Equality by key. The same instance is always equal, and an unkeyed instance equals nothing
   * else. Any UnitFacilityVisitHbr, subclasses included, with the same ufvGkey is equal: two
   * instances both holding 42L are equal, while two new instances with null keys are not.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getUfvGkey();
    // Checking the own key first keeps id.equals from running on null. When only the other
    // object's key is null, Long.equals(null) returns false.
    if (id == null || !(inObject instanceof UnitFacilityVisitHbr)) {
      return false;
    }
    return id.equals(((UnitFacilityVisitHbr) inObject).getUfvGkey());
  }

  /**
   * Agrees with equals. Keyed instances hash by Long.hashCode, which is the low 32 bits of value ^
   * (value >>> 32): 42L gives 42, and 4294967297L gives 0. Unkeyed instances use the identity
   * hash.
   */
  public int hashCode() {
    Object id = getUfvGkey();
    // The hash switches from identity to key-based when the key is set. An instance placed in a
    // HashSet or HashMap before it had a key may therefore no longer be found there afterwards.
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getUfvGkey() {
    return ufvGkey;
  }

  /**
   * Changing the key changes both equals and hashCode for this instance, so do not change it while
   * the instance is held in a hash-based collection.
   */
  public void setUfvGkey(Long inUfvGkey) {
    ufvGkey = inUfvGkey;
  }

  public Unit getUfvUnit() {
    return ufvUnit;
  }

  public void setUfvUnit(Unit inUfvUnit) {
    ufvUnit = inUfvUnit;
  }

  public Facility getUfvFacility() {
    return ufvFacility;
  }

  public void setUfvFacility(Facility inUfvFacility) {
    ufvFacility = inUfvFacility;
  }

  public UnitVisitStateEnum getUfvVisitState() {
    return ufvVisitState;
  }

  public void setUfvVisitState(UnitVisitStateEnum inUfvVisitState) {
    ufvVisitState = inUfvVisitState;
  }

  public UfvTransitStateEnum getUfvTransitState() {
    return ufvTransitState;
  }

  public void setUfvTransitState(UfvTransitStateEnum inUfvTransitState) {
    ufvTransitState = inUfvTransitState;
  }

  public CarrierVisit getUfvActualIbCv() {
    return ufvActualIbCv;
  }

  public void setUfvActualIbCv(CarrierVisit inUfvActualIbCv) {
    ufvActualIbCv = inUfvActualIbCv;
  }

  public CarrierVisit getUfvActualObCv() {
    return ufvActualObCv;
  }

  public void setUfvActualObCv(CarrierVisit inUfvActualObCv) {
    ufvActualObCv = inUfvActualObCv;
  }

  public CarrierVisit getUfvIntendedObCv() {
    return ufvIntendedObCv;
  }

  public void setUfvIntendedObCv(CarrierVisit inUfvIntendedObCv) {
    ufvIntendedObCv = inUfvIntendedObCv;
  }

  public LocPosition getUfvArrivePosition() {
    return ufvArrivePosition;
  }

  public void setUfvArrivePosition(LocPosition inUfvArrivePosition) {
    ufvArrivePosition = inUfvArrivePosition;
  }

  public LocPosition getUfvLastKnownPosition() {
    return ufvLastKnownPosition;
  }

  public void setUfvLastKnownPosition(LocPosition inUfvLastKnownPosition) {
    ufvLastKnownPosition = inUfvLastKnownPosition;
  }

  public Date getUfvTimeIn() {
    return ufvTimeIn;
  }

  public void setUfvTimeIn(Date inUfvTimeIn) {
    ufvTimeIn = inUfvTimeIn;
  }

  public Date getUfvTimeOut() {
    return ufvTimeOut;
  }

  public void setUfvTimeOut(Date inUfvTimeOut) {
    ufvTimeOut = inUfvTimeOut;
  }

  public Date getUfvTimeComplete() {
    return ufvTimeComplete;
  }

  public void setUfvTimeComplete(Date inUfvTimeComplete) {
    ufvTimeComplete = inUfvTimeComplete;
  }

  public Date getUfvTimeOfLastMove() {
    return ufvTimeOfLastMove;
  }

  public void setUfvTimeOfLastMove(Date inUfvTimeOfLastMove) {
    ufvTimeOfLastMove = inUfvTimeOfLastMove;
  }

  public Date getUfvTimeOfLoading() {
    return ufvTimeOfLoading;
  }

  public void setUfvTimeOfLoading(Date inUfvTimeOfLoading) {
    ufvTimeOfLoading = inUfvTimeOfLoading;
  }

  public Date getUfvTimeEcIn() {
    return ufvTimeEcIn;
  }

  public void setUfvTimeEcIn(Date inUfvTimeEcIn) {
    ufvTimeEcIn = inUfvTimeEcIn;
  }

  public Date getUfvTimeEcOut() {
    return ufvTimeEcOut;
  }

  public void setUfvTimeEcOut(Date inUfvTimeEcOut) {
    ufvTimeEcOut = inUfvTimeEcOut;
  }

  public Date getUfvTimeInventory() {
    return ufvTimeInventory;
  }

  public void setUfvTimeInventory(Date inUfvTimeInventory) {
    ufvTimeInventory = inUfvTimeInventory;
  }

  public Date getUfvDlvTimeAppntmnt() {
    return ufvDlvTimeAppntmnt;
  }

  public void setUfvDlvTimeAppntmnt(Date inUfvDlvTimeAppntmnt) {
    ufvDlvTimeAppntmnt = inUfvDlvTimeAppntmnt;
  }

  public Date getUfvCreateTime() {
    return ufvCreateTime;
  }

  public void setUfvCreateTime(Date inUfvCreateTime) {
    ufvCreateTime = inUfvCreateTime;
  }

  public Date getUfvChanged() {
    return ufvChanged;
  }

  public void setUfvChanged(Date inUfvChanged) {
    ufvChanged = inUfvChanged;
  }

  public Boolean getUfvHasChanged() {
    return ufvHasChanged;
  }

  public void setUfvHasChanged(Boolean inUfvHasChanged) {
    ufvHasChanged = inUfvHasChanged;
  }

  public String getUfvFlexString01() {
    return ufvFlexString01;
  }

  public void setUfvFlexString01(String inUfvFlexString01) {
    ufvFlexString01 = inUfvFlexString01;
  }

  public String getUfvFlexString02() {
    return ufvFlexString02;
  }

  public void setUfvFlexString02(String inUfvFlexString02) {
    ufvFlexString02 = inUfvFlexString02;
  }

  public String getUfvFlexString03() {
    return ufvFlexString03;
  }

  public void setUfvFlexString03(String inUfvFlexString03) {
    ufvFlexString03 = inUfvFlexString03;
  }

  public String getUfvFlexString04() {
    return ufvFlexString04;
  }

  public void setUfvFlexString04(String inUfvFlexString04) {
    ufvFlexString04 = inUfvFlexString04;
  }

  public String getUfvFlexString05() {
    return ufvFlexString05;
  }

  public void setUfvFlexString05(String inUfvFlexString05) {
    ufvFlexString05 = inUfvFlexString05;
  }

  public String getUfvFlexString06() {
    return ufvFlexString06;
  }

  public void setUfvFlexString06(String inUfvFlexString06) {
    ufvFlexString06 = inUfvFlexString06;
  }

  public String getUfvFlexString07() {
    return ufvFlexString07;
  }

  public void setUfvFlexString07(String inUfvFlexString07) {
    ufvFlexString07 = inUfvFlexString07;
  }

  public String getUfvFlexString08() {
    return ufvFlexString08;
  }

  public void setUfvFlexString08(String inUfvFlexString08) {
    ufvFlexString08 = inUfvFlexString08;
  }

  public String getUfvFlexString09() {
    return ufvFlexString09;
  }

  public void setUfvFlexString09(String inUfvFlexString09) {
    ufvFlexString09 = inUfvFlexString09;
  }

  public String getUfvFlexString10() {
    return ufvFlexString10;
  }

  public void setUfvFlexString10(String inUfvFlexString10) {
    ufvFlexString10 = inUfvFlexString10;
  }

  public Date getUfvFlexDate01() {
    return ufvFlexDate01;
  }

  public void setUfvFlexDate01(Date inUfvFlexDate01) {
    ufvFlexDate01 = inUfvFlexDate01;
  }

  public Date getUfvFlexDate02() {
    return ufvFlexDate02;
  }

  public void setUfvFlexDate02(Date inUfvFlexDate02) {
    ufvFlexDate02 = inUfvFlexDate02;
  }

  public Date getUfvFlexDate03() {
    return ufvFlexDate03;
  }

  public void setUfvFlexDate03(Date inUfvFlexDate03) {
    ufvFlexDate03 = inUfvFlexDate03;
  }

  public Date getUfvFlexDate04() {
    return ufvFlexDate04;
  }

  public void setUfvFlexDate04(Date inUfvFlexDate04) {
    ufvFlexDate04 = inUfvFlexDate04;
  }

  public Date getUfvFlexDate05() {
    return ufvFlexDate05;
  }

  public void setUfvFlexDate05(Date inUfvFlexDate05) {
    ufvFlexDate05 = inUfvFlexDate05;
  }

  public Date getUfvFlexDate06() {
    return ufvFlexDate06;
  }

  public void setUfvFlexDate06(Date inUfvFlexDate06) {
    ufvFlexDate06 = inUfvFlexDate06;
  }

  public Date getUfvFlexDate07() {
    return ufvFlexDate07;
  }

  public void setUfvFlexDate07(Date inUfvFlexDate07) {
    ufvFlexDate07 = inUfvFlexDate07;
  }

  public Date getUfvFlexDate08() {
    return ufvFlexDate08;
  }

  public void setUfvFlexDate08(Date inUfvFlexDate08) {
    ufvFlexDate08 = inUfvFlexDate08;
  }

  public ScopedBizUnit getUfvGuaranteeParty() {
    return ufvGuaranteeParty;
  }

  public void setUfvGuaranteeParty(ScopedBizUnit inUfvGuaranteeParty) {
    ufvGuaranteeParty = inUfvGuaranteeParty;
  }

  public Date getUfvGuaranteeThruDay() {
    return ufvGuaranteeThruDay;
  }

  public void setUfvGuaranteeThruDay(Date inUfvGuaranteeThruDay) {
    ufvGuaranteeThruDay = inUfvGuaranteeThruDay;
  }

  public Date getUfvLastFreeDay() {
    return ufvLastFreeDay;
  }

  public void setUfvLastFreeDay(Date inUfvLastFreeDay) {
    ufvLastFreeDay = inUfvLastFreeDay;
  }

  public Date getUfvPaidThruDay() {
    return ufvPaidThruDay;
  }

  public void setUfvPaidThruDay(Date inUfvPaidThruDay) {
    ufvPaidThruDay = inUfvPaidThruDay;
  }

  public ScopedBizUnit getUfvLineGuaranteeParty() {
    return ufvLineGuaranteeParty;
  }

  public void setUfvLineGuaranteeParty(ScopedBizUnit inUfvLineGuaranteeParty) {
    ufvLineGuaranteeParty = inUfvLineGuaranteeParty;
  }

  public Date getUfvLineGuaranteeThruDay() {
    return ufvLineGuaranteeThruDay;
  }

  public void setUfvLineGuaranteeThruDay(Date inUfvLineGuaranteeThruDay) {
    ufvLineGuaranteeThruDay = inUfvLineGuaranteeThruDay;
  }

  public Date getUfvLineLastFreeDay() {
    return ufvLineLastFreeDay;
  }

  public void setUfvLineLastFreeDay(Date inUfvLineLastFreeDay) {
    ufvLineLastFreeDay = inUfvLineLastFreeDay;
  }

  public Date getUfvLinePaidThruDay() {
    return ufvLinePaidThruDay;
  }

  public void setUfvLinePaidThruDay(Date inUfvLinePaidThruDay) {
    ufvLinePaidThruDay = inUfvLinePaidThruDay;
  }

  public ScopedBizUnit getUfvPowerGuaranteeParty() {
    return ufvPowerGuaranteeParty;
  }

  public void setUfvPowerGuaranteeParty(ScopedBizUnit inUfvPowerGuaranteeParty) {
    ufvPowerGuaranteeParty = inUfvPowerGuaranteeParty;
  }

  public Date getUfvPowerGuaranteeThruDay() {
    return ufvPowerGuaranteeThruDay;
  }

  public void setUfvPowerGuaranteeThruDay(Date inUfvPowerGuaranteeThruDay) {
    ufvPowerGuaranteeThruDay = inUfvPowerGuaranteeThruDay;
  }

  public Date getUfvPowerLastFreeDay() {
    return ufvPowerLastFreeDay;
  }

  public void setUfvPowerLastFreeDay(Date inUfvPowerLastFreeDay) {
    ufvPowerLastFreeDay = inUfvPowerLastFreeDay;
  }

  public Date getUfvPowerPaidThruDay() {
    return ufvPowerPaidThruDay;
  }

  public void setUfvPowerPaidThruDay(Date inUfvPowerPaidThruDay) {
    ufvPowerPaidThruDay = inUfvPowerPaidThruDay;
  }

  public HandlingReasonEnum getUfvHandlingReason() {
    return ufvHandlingReason;
  }

  public void setUfvHandlingReason(HandlingReasonEnum inUfvHandlingReason) {
    ufvHandlingReason = inUfvHandlingReason;
  }

  public DoorDirectionEnum getUfvDoorDirection() {
    return ufvDoorDirection;
  }

  public void setUfvDoorDirection(DoorDirectionEnum inUfvDoorDirection) {
    ufvDoorDirection = inUfvDoorDirection;
  }

  public RestowTypeEnum getUfvRestowType() {
    return ufvRestowType;
  }

  public void setUfvRestowType(RestowTypeEnum inUfvRestowType) {
    ufvRestowType = inUfvRestowType;
  }

  public YardStowRqmntEnum getUfvYardStowageType() {
    return ufvYardStowageType;
  }

  public void setUfvYardStowageType(YardStowRqmntEnum inUfvYardStowageType) {
    ufvYardStowageType = inUfvYardStowageType;
  }

  public Long getUfvHousekeepingCurrentScore() {
    return ufvHousekeepingCurrentScore;
  }

  public void setUfvHousekeepingCurrentScore(Long inUfvHousekeepingCurrentScore) {
    ufvHousekeepingCurrentScore = inUfvHousekeepingCurrentScore;
  }

  public String getUfvHousekeepingCurrentSlot() {
    return ufvHousekeepingCurrentSlot;
  }

  public void setUfvHousekeepingCurrentSlot(String inUfvHousekeepingCurrentSlot) {
    ufvHousekeepingCurrentSlot = inUfvHousekeepingCurrentSlot;
  }

  public Long getUfvHousekeepingFutureScore() {
    return ufvHousekeepingFutureScore;
  }

  public void setUfvHousekeepingFutureScore(Long inUfvHousekeepingFutureScore) {
    ufvHousekeepingFutureScore = inUfvHousekeepingFutureScore;
  }

  public String getUfvHousekeepingFutureSlot() {
    return ufvHousekeepingFutureSlot;
  }

  public void setUfvHousekeepingFutureSlot(String inUfvHousekeepingFutureSlot) {
    ufvHousekeepingFutureSlot = inUfvHousekeepingFutureSlot;
  }

  public Date getUfvHousekeepingTimeStamp() {
    return ufvHousekeepingTimeStamp;
  }

  public void setUfvHousekeepingTimeStamp(Date inUfvHousekeepingTimeStamp) {
    ufvHousekeepingTimeStamp = inUfvHousekeepingTimeStamp;
  }

  public Boolean getUfvIsAutoCheSuitable() {
    return ufvIsAutoCheSuitable;
  }

  public void setUfvIsAutoCheSuitable(Boolean inUfvIsAutoCheSuitable) {
    ufvIsAutoCheSuitable = inUfvIsAutoCheSuitable;
  }

  public Boolean getUfvIsDirectIbToObMove() {
    return ufvIsDirectIbToObMove;
  }

  public void setUfvIsDirectIbToObMove(Boolean inUfvIsDirectIbToObMove) {
    ufvIsDirectIbToObMove = inUfvIsDirectIbToObMove;
  }

  public Boolean getUfvIsRASPriority() {
    return ufvIsRASPriority;
  }

  public void setUfvIsRASPriority(Boolean inUfvIsRASPriority) {
    ufvIsRASPriority = inUfvIsRASPriority;
  }

  public Boolean getUfvIsSparcsStopped() {
    return ufvIsSparcsStopped;
  }

  public void setUfvIsSparcsStopped(Boolean inUfvIsSparcsStopped) {
    ufvIsSparcsStopped = inUfvIsSparcsStopped;
  }

  public Boolean getUfvVisibleInSparcs() {
    return ufvVisibleInSparcs;
  }

  public void setUfvVisibleInSparcs(Boolean inUfvVisibleInSparcs) {
    ufvVisibleInSparcs = inUfvVisibleInSparcs;
  }

  public Boolean getUfvVerifiedYardPosition() {
    return ufvVerifiedYardPosition;
  }

  public void setUfvVerifiedYardPosition(Boolean inUfvVerifiedYardPosition) {
    ufvVerifiedYardPosition = inUfvVerifiedYardPosition;
  }

  public Boolean getUfvVerifiedForLoad() {
    return ufvVerifiedForLoad;
  }

  public void setUfvVerifiedForLoad(Boolean inUfvVerifiedForLoad) {
    ufvVerifiedForLoad = inUfvVerifiedForLoad;
  }

  public Boolean getUfvAnomalyForExpDkng() {
    return ufvAnomalyForExpDkng;
  }

  public void setUfvAnomalyForExpDkng(Boolean inUfvAnomalyForExpDkng) {
    ufvAnomalyForExpDkng = inUfvAnomalyForExpDkng;
  }

  public String getUfvSparcsNote() {
    return ufvSparcsNote;
  }

  public void setUfvSparcsNote(String inUfvSparcsNote) {
    ufvSparcsNote = inUfvSparcsNote;
  }

  public Long getUfvMoveCount() {
    return ufvMoveCount;
  }

  public void setUfvMoveCount(Long inUfvMoveCount) {
    ufvMoveCount = inUfvMoveCount;
  }

  public Long getUfvHorizon() {
    return ufvHorizon;
  }

  public void setUfvHorizon(Long inUfvHorizon) {
    ufvHorizon = inUfvHorizon;
  }

  public String getUfvSectionFactor() {
    return ufvSectionFactor;
  }

  public void setUfvSectionFactor(String inUfvSectionFactor) {
    ufvSectionFactor = inUfvSectionFactor;
  }

  public String getUfvSegregationFactor() {
    return ufvSegregationFactor;
  }

  public void setUfvSegregationFactor(String inUfvSegregationFactor) {
    ufvSegregationFactor = inUfvSegregationFactor;
  }

  public String getUfvStackingFactor() {
    return ufvStackingFactor;
  }

  public void setUfvStackingFactor(String inUfvStackingFactor) {
    ufvStackingFactor = inUfvStackingFactor;
  }

  public String getUfvStowFactor() {
    return ufvStowFactor;
  }

  public void setUfvStowFactor(String inUfvStowFactor) {
    ufvStowFactor = inUfvStowFactor;
  }

  public String getUfvOptimalRailTZSlot() {
    return ufvOptimalRailTZSlot;
  }

  public void setUfvOptimalRailTZSlot(String inUfvOptimalRailTZSlot) {
    ufvOptimalRailTZSlot = inUfvOptimalRailTZSlot;
  }

  public String getUfvEcsUnitReference() {
    return ufvEcsUnitReference;
  }

  public void setUfvEcsUnitReference(String inUfvEcsUnitReference) {
    ufvEcsUnitReference = inUfvEcsUnitReference;
  }

  public CarrierIncompatibilityReasonEnum getUfvCarrierIncompatibleReason() {
    return ufvCarrierIncompatibleReason;
  }

  public void setUfvCarrierIncompatibleReason(CarrierIncompatibilityReasonEnum inUfvCarrierIncompatibleReason) {
    ufvCarrierIncompatibleReason = inUfvCarrierIncompatibleReason;
  }

  public RailConeStatusEnum getUfvRailConeStatus() {
    return ufvRailConeStatus;
  }

  public void setUfvRailConeStatus(RailConeStatusEnum inUfvRailConeStatus) {
    ufvRailConeStatus = inUfvRailConeStatus;
  }

  /**
   * Returns the stored Set itself, not a copy, so adding or removing elements through the result
   * changes this entity's collection directly. A null result means no set was assigned.
   */
  public Set getUfvUyvSet() {
    return ufvUyvSet;
  }

  /**
   * Replaces the whole Set reference; the previous set object is no longer held by this entity.
   */
  public void setUfvUyvSet(Set inUfvUyvSet) {
    ufvUyvSet = inUfvUyvSet;
  }

  /**
   * The errors are kept as one plain String; this class imposes no list structure or separator on
   * it.
   */
  public String getUfvValidateMarryErrors() {
    return ufvValidateMarryErrors;
  }

  public void setUfvValidateMarryErrors(String inUfvValidateMarryErrors) {
    ufvValidateMarryErrors = inUfvValidateMarryErrors;
  }
}
