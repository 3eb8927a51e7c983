/*
 * Holds the persistent state of an archived unit: identifiers, flags, weights, enums, flex
 * strings, and links to other archive entities such as its facility visits, reefer records, combo,
 * equipment and goods. Some referenced things are kept only as String ids or as a gkey and id
 * pair, while others stay object references. Every accessor reads or writes one field without
 * checks, and identity rests on arUnitGkey alone through getPrimaryKey, equals and hashCode.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.atoms.PlacardedEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent fields of the archive copy of a unit: its values when it was purged, the entities it referred to kept by id.
 */
public abstract class ArchiveUnitHbr extends HibernatingEntity implements Serializable {

  /**
   * This archive row's own key, separate from arUnitOriginalGkey; it is null until assigned.
   */
  private Long arUnitGkey;
  /**
   * Singles out one visit; nothing here checks that it is also a member of arUnitArUfvSet.
   */
  private ArchiveUnitFacilityVisit arUnitActiveUfv;
  /**
   * Agents are kept as String ids, not as references.
   */
  private String arUnitAgent1Id;
  private String arUnitAgent2Id;
  /**
   * The raw Sets in this class are returned as the same instances, not copies, and the compiler
   * does not check their element types.
   */
  private Set arUnitArObservedPlacards;
  /**
   * Reverse side of ArchiveReeferRecordHbr.arRfrecUnit. Adding a record here does not set that
   * field on the record, nor does setting that field add the record here.
   */
  private Set arUnitArReeferRecordSet;
  /**
   * Reverse side of ArchiveUnitFacilityVisitHbr.arUfvUnit; neither side's setter updates the
   * other.
   */
  private Set arUnitArUfvSet;
  /**
   * These link to other ArchiveUnit instances, so a unit can point at any archive unit, itself
   * included; the setters make no check against that.
   */
  private ArchiveUnit arUnitArchiveCarriageUnit;
  /**
   * Reverse side of ArchiveUnitComboHbr.arUcArchiveUnits; setting the combo here does not add this
   * unit to that set.
   */
  private ArchiveUnitCombo arUnitArchiveCombo;
  private Date arUnitArchiveDate;
  /**
   * The import delivery order is kept as a reference to its archive type.
   */
  private ArchiveImportDeliveryOrder arUnitArchiveImportDeliveryOrder;
  private ArchiveUnit arUnitArchiveRelatedUnit;
  /**
   * Named with an arArchiveUnit prefix rather than arUnit, and typed as ArchiveGoodsBase, so any
   * subtype of it may be held.
   */
  private ArchiveGoodsBase arArchiveUnitGoods;
  private String arUnitArrivalOrderNbr;
  /**
   * Arrival and departure orders each keep a String number and an EquipmentOrderSubTypeEnum type
   * as two unlinked fields.
   */
  private EquipmentOrderSubTypeEnum arUnitArrivalOrderType;
  /**
   * The bad number, condition, grade and similar ids are plain Strings; none is validated or
   * resolved here.
   */
  private String arUnitBadNbr;
  /**
   * The carriage unit appears three ways: this String id, the arUnitArchiveCarriageUnit reference
   * and the arUnitCarriageUe equipment. Nothing here keeps them consistent.
   */
  private String arUnitCarriageUnitId;
  private ArchiveUnitEquipment arUnitCarriageUe;
  /**
   * Category, damage severity, deck requirement and the other enum fields may each be null; no
   * default is set in this class.
   */
  private UnitCategoryEnum arUnitCategory;
  /**
   * Complex stays a reference to the live entity type rather than to an archive copy.
   */
  private Complex arUnitComplex;
  private String arUnitConditionId;
  private Date arUnitCreateTime;
  private EqDamageSeverityEnum arUnitDamageSeverity;
  private VslDeckRqmntEnum arUnitDeckRqmnt;
  /**
   * The declared carrier is kept as a gkey and id pair; the ArchiveRouting in arUnitRoutingComp
   * holds another such pair of its own.
   */
  private Long arUnitDeclaredIbCvGkey;
  private String arUnitDeclaredIbCvId;
  private String arUnitDepartureOrderNbr;
  private EquipmentOrderSubTypeEnum arUnitDepartureOrderType;
  private EqUnitRoleEnum arUnitEqRole;
  private ArchiveUnitEquipDamages arUnitEqsDamages;
  private String arUnitEquipmentId;
  /**
   * Fifteen flex strings, numbered 01 to 15, each stored unchanged.
   */
  private String arUnitFlexString01;
  private String arUnitFlexString02;
  private String arUnitFlexString03;
  private String arUnitFlexString04;
  private String arUnitFlexString05;
  private String arUnitFlexString06;
  private String arUnitFlexString07;
  private String arUnitFlexString08;
  private String arUnitFlexString09;
  private String arUnitFlexString10;
  private String arUnitFlexString11;
  private String arUnitFlexString12;
  private String arUnitFlexString13;
  private String arUnitFlexString14;
  private String arUnitFlexString15;
  private FreightKindEnum arUnitFreightKind;
  /**
   * Three separate weight values. No unit conversion or choice between them happens here, and
   * arUnitGrossWeightSource is not checked against which of them is set.
   */
  private Double arUnitGoodsAndCtrWtKg;
  private Double arUnitGoodsAndCtrWtKgVerfiedGross;
  private Double arUnitGoodsAndCtrWtKgYardMeasured;
  private String arUnitGradeId;
  private GrossWeightSourceEnum arUnitGrossWeightSource;
  private String arUnitId;
  /**
   * Boolean wrappers are used throughout; each may be null, and unboxing a null into a boolean
   * throws NullPointerException.
   */
  private Boolean arUnitIgnorePayloadHeights;
  private Boolean arUnitIgnorePayloadWeights;
  /**
   * Impediments are stored as one String, not as a collection.
   */
  private String arUnitImpediments;
  private Boolean arUnitIsBundle;
  private Boolean arUnitIsFolded;
  private Boolean arUnitIsPowered;
  private Boolean arUnitIsReserved;
  private Boolean arUnitIsTransferableRelease;
  private String arUnitLineOperatorId;
  private String arUnitMnrStatusId;
  /**
   * Raw Set of moves, handed out as the same instance the entity holds.
   */
  private Set arUnitMoves;
  private Boolean arUnitNeedsReview;
  /**
   * Separate from arUnitGkey, which is this row's own key. For combos, onArchive fills the
   * similarly named arUcOriginalGkey from a live entity's primary key.
   */
  private Long arUnitOriginalGkey;
  private PlacardedEnum arUnitPlacarded;
  /**
   * Primary and carriage equipment are two separate ArchiveUnitEquipment references; the same
   * object could be set in both.
   */
  private ArchiveUnitEquipment arUnitPrimaryUe;
  private Boolean arUnitRequiresPower;
  /**
   * ArchiveRouting is a plain Serializable object rather than a HibernatingEntity with its own
   * gkey, and it is held here by reference.
   */
  private ArchiveRouting arUnitRoutingComp;
  private String arUnitSparcsDamageCode;
  /**
   * The three special stow ids are separate String fields, with no ordering or uniqueness check
   * between them.
   */
  private String arUnitSpecialStow2Id;
  private String arUnitSpecialStow3Id;
  private String arUnitSpecialStowId;
  /**
   * The three stopped flags are independent; setting one does not change the others.
   */
  private Boolean arUnitStoppedRail;
  private Boolean arUnitStoppedRoad;
  private Boolean arUnitStoppedVessel;
  private Boolean arUnitValidateReleaseGroup;
  /**
   * arUnitVgmEntity is a plain String, not a reference.
   */
  private String arUnitVgmEntity;
  private UnitVisitStateEnum arUnitVisitState;
  private Boolean arUnitWantPowered;

  public Serializable getPrimaryKey() {
    // Returns null while the gkey is unset.
    return getArUnitGkey();
  }

  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    // Only arUnitGkey is compared; two units with gkey 7 are equal even if their arUnitId values
    // differ.
    Object id = getArUnitGkey();
    // A unit with a null gkey never equals another object. The instanceof check accepts any
    // subclass of this base, so a base instance and a subclass instance with the same gkey compare
    // equal.
    if (id == null || !(inObject instanceof ArchiveUnitHbr)) {
      return false;
    }
    return id.equals(((ArchiveUnitHbr) inObject).getArUnitGkey());
  }

  public int hashCode() {
    Object id = getArUnitGkey();
    // Uses the identity hash while the gkey is null and the gkey's hash afterwards, so the value
    // changes at the moment the gkey is first set.
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getArUnitGkey() {
    return arUnitGkey;
  }

  /**
   * Setting a gkey changes the results of equals and hashCode for this instance at once.
   */
  public void setArUnitGkey(Long inArUnitGkey) {
    arUnitGkey = inArUnitGkey;
  }

  public ArchiveUnitFacilityVisit getArUnitActiveUfv() {
    return arUnitActiveUfv;
  }

  /**
   * Stores only the visit reference; the visit's arUfvUnit and this unit's arUnitArUfvSet are not
   * updated.
   */
  public void setArUnitActiveUfv(ArchiveUnitFacilityVisit inArUnitActiveUfv) {
    arUnitActiveUfv = inArUnitActiveUfv;
  }

  public String getArUnitAgent1Id() {
    return arUnitAgent1Id;
  }

  /**
   * Stores the agent id as given, with no lookup of a matching agent.
   */
  public void setArUnitAgent1Id(String inArUnitAgent1Id) {
    arUnitAgent1Id = inArUnitAgent1Id;
  }

  public String getArUnitAgent2Id() {
    return arUnitAgent2Id;
  }

  public void setArUnitAgent2Id(String inArUnitAgent2Id) {
    arUnitAgent2Id = inArUnitAgent2Id;
  }

  public Set getArUnitArObservedPlacards() {
    return arUnitArObservedPlacards;
  }

  /**
   * Replaces the set reference; the old set and its elements are left as they were.
   */
  public void setArUnitArObservedPlacards(Set inArUnitArObservedPlacards) {
    arUnitArObservedPlacards = inArUnitArObservedPlacards;
  }

  public Set getArUnitArReeferRecordSet() {
    return arUnitArReeferRecordSet;
  }

  /**
   * Assigns the whole reefer record set; the records' arRfrecUnit fields are not changed by this
   * call.
   */
  public void setArUnitArReeferRecordSet(Set inArUnitArReeferRecordSet) {
    arUnitArReeferRecordSet = inArUnitArReeferRecordSet;
  }

  public Set getArUnitArUfvSet() {
    return arUnitArUfvSet;
  }

  public void setArUnitArUfvSet(Set inArUnitArUfvSet) {
    arUnitArUfvSet = inArUnitArUfvSet;
  }

  public ArchiveUnit getArUnitArchiveCarriageUnit() {
    return arUnitArchiveCarriageUnit;
  }

  /**
   * Accepts any ArchiveUnit, including this one.
   */
  public void setArUnitArchiveCarriageUnit(ArchiveUnit inArUnitArchiveCarriageUnit) {
    arUnitArchiveCarriageUnit = inArUnitArchiveCarriageUnit;
  }

  public ArchiveUnitCombo getArUnitArchiveCombo() {
    return arUnitArchiveCombo;
  }

  /**
   * Sets only this unit's side of the combo link.
   */
  public void setArUnitArchiveCombo(ArchiveUnitCombo inArUnitArchiveCombo) {
    arUnitArchiveCombo = inArUnitArchiveCombo;
  }

  public Date getArUnitArchiveDate() {
    return arUnitArchiveDate;
  }

  public void setArUnitArchiveDate(Date inArUnitArchiveDate) {
    arUnitArchiveDate = inArUnitArchiveDate;
  }

  public ArchiveImportDeliveryOrder getArUnitArchiveImportDeliveryOrder() {
    return arUnitArchiveImportDeliveryOrder;
  }

  public void setArUnitArchiveImportDeliveryOrder(ArchiveImportDeliveryOrder inArUnitArchiveImportDeliveryOrder) {
    arUnitArchiveImportDeliveryOrder = inArUnitArchiveImportDeliveryOrder;
  }

  public ArchiveUnit getArUnitArchiveRelatedUnit() {
    return arUnitArchiveRelatedUnit;
  }

  public void setArUnitArchiveRelatedUnit(ArchiveUnit inArUnitArchiveRelatedUnit) {
    arUnitArchiveRelatedUnit = inArUnitArchiveRelatedUnit;
  }

  public ArchiveGoodsBase getArArchiveUnitGoods() {
    return arArchiveUnitGoods;
  }

  /**
   * Accepts any ArchiveGoodsBase or null.
   */
  public void setArArchiveUnitGoods(ArchiveGoodsBase inArArchiveUnitGoods) {
    arArchiveUnitGoods = inArArchiveUnitGoods;
  }

  public String getArUnitArrivalOrderNbr() {
    return arUnitArrivalOrderNbr;
  }

  public void setArUnitArrivalOrderNbr(String inArUnitArrivalOrderNbr) {
    arUnitArrivalOrderNbr = inArUnitArrivalOrderNbr;
  }

  public EquipmentOrderSubTypeEnum getArUnitArrivalOrderType() {
    return arUnitArrivalOrderType;
  }

  public void setArUnitArrivalOrderType(EquipmentOrderSubTypeEnum inArUnitArrivalOrderType) {
    arUnitArrivalOrderType = inArUnitArrivalOrderType;
  }

  public String getArUnitBadNbr() {
    return arUnitBadNbr;
  }

  public void setArUnitBadNbr(String inArUnitBadNbr) {
    arUnitBadNbr = inArUnitBadNbr;
  }

  public ArchiveUnitEquipment getArUnitCarriageUe() {
    return arUnitCarriageUe;
  }

  /**
   * Sets the carriage equipment reference without touching arUnitCarriageUnitId or
   * arUnitArchiveCarriageUnit.
   */
  public void setArUnitCarriageUe(ArchiveUnitEquipment inArUnitCarriageUe) {
    arUnitCarriageUe = inArUnitCarriageUe;
  }

  public UnitCategoryEnum getArUnitCategory() {
    return arUnitCategory;
  }

  public void setArUnitCategory(UnitCategoryEnum inArUnitCategory) {
    arUnitCategory = inArUnitCategory;
  }

  public Complex getArUnitComplex() {
    return arUnitComplex;
  }

  public void setArUnitComplex(Complex inArUnitComplex) {
    arUnitComplex = inArUnitComplex;
  }

  public String getArUnitConditionId() {
    return arUnitConditionId;
  }

  public void setArUnitConditionId(String inArUnitConditionId) {
    arUnitConditionId = inArUnitConditionId;
  }

  public Date getArUnitCreateTime() {
    return arUnitCreateTime;
  }

  /**
   * Stores the Date object passed in, not a copy, so later mutation of that Date alters this
   * field.
   */
  public void setArUnitCreateTime(Date inArUnitCreateTime) {
    arUnitCreateTime = inArUnitCreateTime;
  }

  public EqDamageSeverityEnum getArUnitDamageSeverity() {
    return arUnitDamageSeverity;
  }

  public void setArUnitDamageSeverity(EqDamageSeverityEnum inArUnitDamageSeverity) {
    arUnitDamageSeverity = inArUnitDamageSeverity;
  }

  public VslDeckRqmntEnum getArUnitDeckRqmnt() {
    return arUnitDeckRqmnt;
  }

  public void setArUnitDeckRqmnt(VslDeckRqmntEnum inArUnitDeckRqmnt) {
    arUnitDeckRqmnt = inArUnitDeckRqmnt;
  }

  public Long getArUnitDeclaredIbCvGkey() {
    return arUnitDeclaredIbCvGkey;
  }

  /**
   * Writes only the gkey half of the declared carrier pair; the id is set separately through
   * setArUnitDeclaredIbCvId.
   */
  public void setArUnitDeclaredIbCvGkey(Long inArUnitDeclaredIbCvGkey) {
    arUnitDeclaredIbCvGkey = inArUnitDeclaredIbCvGkey;
  }

  public String getArUnitDeclaredIbCvId() {
    return arUnitDeclaredIbCvId;
  }

  public void setArUnitDeclaredIbCvId(String inArUnitDeclaredIbCvId) {
    arUnitDeclaredIbCvId = inArUnitDeclaredIbCvId;
  }

  public String getArUnitDepartureOrderNbr() {
    return arUnitDepartureOrderNbr;
  }

  public void setArUnitDepartureOrderNbr(String inArUnitDepartureOrderNbr) {
    arUnitDepartureOrderNbr = inArUnitDepartureOrderNbr;
  }

  public EquipmentOrderSubTypeEnum getArUnitDepartureOrderType() {
    return arUnitDepartureOrderType;
  }

  public void setArUnitDepartureOrderType(EquipmentOrderSubTypeEnum inArUnitDepartureOrderType) {
    arUnitDepartureOrderType = inArUnitDepartureOrderType;
  }

  public EqUnitRoleEnum getArUnitEqRole() {
    return arUnitEqRole;
  }

  public void setArUnitEqRole(EqUnitRoleEnum inArUnitEqRole) {
    arUnitEqRole = inArUnitEqRole;
  }

  public ArchiveUnitEquipDamages getArUnitEqsDamages() {
    return arUnitEqsDamages;
  }

  /**
   * Held as a single ArchiveUnitEquipDamages object, not as a collection.
   */
  public void setArUnitEqsDamages(ArchiveUnitEquipDamages inArUnitEqsDamages) {
    arUnitEqsDamages = inArUnitEqsDamages;
  }

  public String getArUnitEquipmentId() {
    return arUnitEquipmentId;
  }

  public void setArUnitEquipmentId(String inArUnitEquipmentId) {
    arUnitEquipmentId = inArUnitEquipmentId;
  }

  public String getArUnitFlexString01() {
    return arUnitFlexString01;
  }

  /**
   * Each flex setter stores its String unchanged; no length limit is applied here.
   */
  public void setArUnitFlexString01(String inArUnitFlexString01) {
    arUnitFlexString01 = inArUnitFlexString01;
  }

  public String getArUnitFlexString02() {
    return arUnitFlexString02;
  }

  public void setArUnitFlexString02(String inArUnitFlexString02) {
    arUnitFlexString02 = inArUnitFlexString02;
  }

  public String getArUnitFlexString03() {
    return arUnitFlexString03;
  }

  public void setArUnitFlexString03(String inArUnitFlexString03) {
    arUnitFlexString03 = inArUnitFlexString03;
  }

  public String getArUnitFlexString04() {
    return arUnitFlexString04;
  }

  public void setArUnitFlexString04(String inArUnitFlexString04) {
    arUnitFlexString04 = inArUnitFlexString04;
  }

  public String getArUnitFlexString05() {
    return arUnitFlexString05;
  }

  public void setArUnitFlexString05(String inArUnitFlexString05) {
    arUnitFlexString05 = inArUnitFlexString05;
  }

  public String getArUnitFlexString06() {
    return arUnitFlexString06;
  }

  public void setArUnitFlexString06(String inArUnitFlexString06) {
    arUnitFlexString06 = inArUnitFlexString06;
  }

  public String getArUnitFlexString07() {
    return arUnitFlexString07;
  }

  public void setArUnitFlexString07(String inArUnitFlexString07) {
    arUnitFlexString07 = inArUnitFlexString07;
  }

  public String getArUnitFlexString08() {
    return arUnitFlexString08;
  }

  public void setArUnitFlexString08(String inArUnitFlexString08) {
    arUnitFlexString08 = inArUnitFlexString08;
  }

  public String getArUnitFlexString09() {
    return arUnitFlexString09;
  }

  public void setArUnitFlexString09(String inArUnitFlexString09) {
    arUnitFlexString09 = inArUnitFlexString09;
  }

  public String getArUnitFlexString10() {
    return arUnitFlexString10;
  }

  public void setArUnitFlexString10(String inArUnitFlexString10) {
    arUnitFlexString10 = inArUnitFlexString10;
  }

  public String getArUnitFlexString11() {
    return arUnitFlexString11;
  }

  public void setArUnitFlexString11(String inArUnitFlexString11) {
    arUnitFlexString11 = inArUnitFlexString11;
  }

  public String getArUnitFlexString12() {
    return arUnitFlexString12;
  }

  public void setArUnitFlexString12(String inArUnitFlexString12) {
    arUnitFlexString12 = inArUnitFlexString12;
  }

  public String getArUnitFlexString13() {
    return arUnitFlexString13;
  }

  public void setArUnitFlexString13(String inArUnitFlexString13) {
    arUnitFlexString13 = inArUnitFlexString13;
  }

  public String getArUnitFlexString14() {
    return arUnitFlexString14;
  }

  public void setArUnitFlexString14(String inArUnitFlexString14) {
    arUnitFlexString14 = inArUnitFlexString14;
  }

  public String getArUnitFlexString15() {
    return arUnitFlexString15;
  }

  public void setArUnitFlexString15(String inArUnitFlexString15) {
    arUnitFlexString15 = inArUnitFlexString15;
  }

  public FreightKindEnum getArUnitFreightKind() {
    return arUnitFreightKind;
  }

  public void setArUnitFreightKind(FreightKindEnum inArUnitFreightKind) {
    arUnitFreightKind = inArUnitFreightKind;
  }

  /**
   * Returns null when no weight was stored; code unboxing the result to double must allow for
   * that.
   */
  public Double getArUnitGoodsAndCtrWtKg() {
    return arUnitGoodsAndCtrWtKg;
  }

  /**
   * No rounding, sign or range check is made; a negative or NaN Double is stored as given.
   */
  public void setArUnitGoodsAndCtrWtKg(Double inArUnitGoodsAndCtrWtKg) {
    arUnitGoodsAndCtrWtKg = inArUnitGoodsAndCtrWtKg;
  }

  public Double getArUnitGoodsAndCtrWtKgVerfiedGross() {
    return arUnitGoodsAndCtrWtKgVerfiedGross;
  }

  public void setArUnitGoodsAndCtrWtKgVerfiedGross(Double inArUnitGoodsAndCtrWtKgVerfiedGross) {
    arUnitGoodsAndCtrWtKgVerfiedGross = inArUnitGoodsAndCtrWtKgVerfiedGross;
  }

  public Double getArUnitGoodsAndCtrWtKgYardMeasured() {
    return arUnitGoodsAndCtrWtKgYardMeasured;
  }

  public void setArUnitGoodsAndCtrWtKgYardMeasured(Double inArUnitGoodsAndCtrWtKgYardMeasured) {
    arUnitGoodsAndCtrWtKgYardMeasured = inArUnitGoodsAndCtrWtKgYardMeasured;
  }

  public String getArUnitGradeId() {
    return arUnitGradeId;
  }

  public void setArUnitGradeId(String inArUnitGradeId) {
    arUnitGradeId = inArUnitGradeId;
  }

  public GrossWeightSourceEnum getArUnitGrossWeightSource() {
    return arUnitGrossWeightSource;
  }

  /**
   * The source enum is stored independently of the three weight fields.
   */
  public void setArUnitGrossWeightSource(GrossWeightSourceEnum inArUnitGrossWeightSource) {
    arUnitGrossWeightSource = inArUnitGrossWeightSource;
  }

  public String getArUnitId() {
    return arUnitId;
  }

  /**
   * This setter makes no uniqueness check on the id.
   */
  public void setArUnitId(String inArUnitId) {
    arUnitId = inArUnitId;
  }

  public Boolean getArUnitIgnorePayloadHeights() {
    return arUnitIgnorePayloadHeights;
  }

  public void setArUnitIgnorePayloadHeights(Boolean inArUnitIgnorePayloadHeights) {
    arUnitIgnorePayloadHeights = inArUnitIgnorePayloadHeights;
  }

  public Boolean getArUnitIgnorePayloadWeights() {
    return arUnitIgnorePayloadWeights;
  }

  public void setArUnitIgnorePayloadWeights(Boolean inArUnitIgnorePayloadWeights) {
    arUnitIgnorePayloadWeights = inArUnitIgnorePayloadWeights;
  }

  public String getArUnitImpediments() {
    return arUnitImpediments;
  }

  public void setArUnitImpediments(String inArUnitImpediments) {
    arUnitImpediments = inArUnitImpediments;
  }

  public Boolean getArUnitIsBundle() {
    return arUnitIsBundle;
  }

  /**
   * Null, true and false are all accepted.
   */
  public void setArUnitIsBundle(Boolean inArUnitIsBundle) {
    arUnitIsBundle = inArUnitIsBundle;
  }

  public Boolean getArUnitIsFolded() {
    return arUnitIsFolded;
  }

  public void setArUnitIsFolded(Boolean inArUnitIsFolded) {
    arUnitIsFolded = inArUnitIsFolded;
  }

  public Boolean getArUnitIsPowered() {
    return arUnitIsPowered;
  }

  public void setArUnitIsPowered(Boolean inArUnitIsPowered) {
    arUnitIsPowered = inArUnitIsPowered;
  }

  public Boolean getArUnitIsReserved() {
    return arUnitIsReserved;
  }

  public void setArUnitIsReserved(Boolean inArUnitIsReserved) {
    arUnitIsReserved = inArUnitIsReserved;
  }

  public Boolean getArUnitIsTransferableRelease() {
    return arUnitIsTransferableRelease;
  }

  public void setArUnitIsTransferableRelease(Boolean inArUnitIsTransferableRelease) {
    arUnitIsTransferableRelease = inArUnitIsTransferableRelease;
  }

  public String getArUnitLineOperatorId() {
    return arUnitLineOperatorId;
  }

  public void setArUnitLineOperatorId(String inArUnitLineOperatorId) {
    arUnitLineOperatorId = inArUnitLineOperatorId;
  }

  public String getArUnitMnrStatusId() {
    return arUnitMnrStatusId;
  }

  public void setArUnitMnrStatusId(String inArUnitMnrStatusId) {
    arUnitMnrStatusId = inArUnitMnrStatusId;
  }

  public Set getArUnitMoves() {
    return arUnitMoves;
  }

  /**
   * Replaces the moves set reference; the old set is not cleared.
   */
  public void setArUnitMoves(Set inArUnitMoves) {
    arUnitMoves = inArUnitMoves;
  }

  public Boolean getArUnitNeedsReview() {
    return arUnitNeedsReview;
  }

  public void setArUnitNeedsReview(Boolean inArUnitNeedsReview) {
    arUnitNeedsReview = inArUnitNeedsReview;
  }

  public Long getArUnitOriginalGkey() {
    return arUnitOriginalGkey;
  }

  /**
   * Accepts any Long, including null or the same value as arUnitGkey; nothing ties the two fields.
   */
  public void setArUnitOriginalGkey(Long inArUnitOriginalGkey) {
    arUnitOriginalGkey = inArUnitOriginalGkey;
  }

  public PlacardedEnum getArUnitPlacarded() {
    return arUnitPlacarded;
  }

  public void setArUnitPlacarded(PlacardedEnum inArUnitPlacarded) {
    arUnitPlacarded = inArUnitPlacarded;
  }

  public ArchiveUnitEquipment getArUnitPrimaryUe() {
    return arUnitPrimaryUe;
  }

  public void setArUnitPrimaryUe(ArchiveUnitEquipment inArUnitPrimaryUe) {
    arUnitPrimaryUe = inArUnitPrimaryUe;
  }

  public Boolean getArUnitRequiresPower() {
    return arUnitRequiresPower;
  }

  public void setArUnitRequiresPower(Boolean inArUnitRequiresPower) {
    arUnitRequiresPower = inArUnitRequiresPower;
  }

  public ArchiveRouting getArUnitRoutingComp() {
    return arUnitRoutingComp;
  }

  /**
   * Stores the ArchiveRouting by reference, so later changes to that object show through this
   * unit.
   */
  public void setArUnitRoutingComp(ArchiveRouting inArUnitRoutingComp) {
    arUnitRoutingComp = inArUnitRoutingComp;
  }

  public String getArUnitSparcsDamageCode() {
    return arUnitSparcsDamageCode;
  }

  public void setArUnitSparcsDamageCode(String inArUnitSparcsDamageCode) {
    arUnitSparcsDamageCode = inArUnitSparcsDamageCode;
  }

  public String getArUnitSpecialStow2Id() {
    return arUnitSpecialStow2Id;
  }

  public void setArUnitSpecialStow2Id(String inArUnitSpecialStow2Id) {
    arUnitSpecialStow2Id = inArUnitSpecialStow2Id;
  }

  public String getArUnitSpecialStow3Id() {
    return arUnitSpecialStow3Id;
  }

  public void setArUnitSpecialStow3Id(String inArUnitSpecialStow3Id) {
    arUnitSpecialStow3Id = inArUnitSpecialStow3Id;
  }

  public String getArUnitSpecialStowId() {
    return arUnitSpecialStowId;
  }

  public void setArUnitSpecialStowId(String inArUnitSpecialStowId) {
    arUnitSpecialStowId = inArUnitSpecialStowId;
  }

  public Boolean getArUnitStoppedRail() {
    return arUnitStoppedRail;
  }

  /**
   * Changes only the rail flag; the road and vessel flags stay as they were.
   */
  public void setArUnitStoppedRail(Boolean inArUnitStoppedRail) {
    arUnitStoppedRail = inArUnitStoppedRail;
  }

  public Boolean getArUnitStoppedRoad() {
    return arUnitStoppedRoad;
  }

  public void setArUnitStoppedRoad(Boolean inArUnitStoppedRoad) {
    arUnitStoppedRoad = inArUnitStoppedRoad;
  }

  public Boolean getArUnitStoppedVessel() {
    return arUnitStoppedVessel;
  }

  public void setArUnitStoppedVessel(Boolean inArUnitStoppedVessel) {
    arUnitStoppedVessel = inArUnitStoppedVessel;
  }

  public Boolean getArUnitValidateReleaseGroup() {
    return arUnitValidateReleaseGroup;
  }

  public void setArUnitValidateReleaseGroup(Boolean inArUnitValidateReleaseGroup) {
    arUnitValidateReleaseGroup = inArUnitValidateReleaseGroup;
  }

  public String getArUnitVgmEntity() {
    return arUnitVgmEntity;
  }

  public void setArUnitVgmEntity(String inArUnitVgmEntity) {
    arUnitVgmEntity = inArUnitVgmEntity;
  }

  public UnitVisitStateEnum getArUnitVisitState() {
    return arUnitVisitState;
  }

  /**
   * The visit state is stored as given; it is not derived from the active visit's arUfvVisitState.
   */
  public void setArUnitVisitState(UnitVisitStateEnum inArUnitVisitState) {
    arUnitVisitState = inArUnitVisitState;
  }

  public Boolean getArUnitWantPowered() {
    return arUnitWantPowered;
  }

  /**
   * arUnitWantPowered, arUnitIsPowered and arUnitRequiresPower are three independent fields;
   * setting one leaves the others unchanged.
   */
  public void setArUnitWantPowered(Boolean inArUnitWantPowered) {
    arUnitWantPowered = inArUnitWantPowered;
  }

  /**
   * These accessors serve the carriage unit id declared near the top of the class; that id is
   * independent of the carriage unit reference and the carriage equipment.
   */
  public String getArUnitCarriageUnitId() {
    return arUnitCarriageUnitId;
  }

  public void setArUnitCarriageUnitId(String inArUnitCarriageUnitId) {
    arUnitCarriageUnitId = inArUnitCarriageUnitId;
  }
}
