/*
 * Holds the persisted state of one unit as private fields, on top of what it inherits from
 * UnitEquipment. Every field has a getter and setter that store and return values as given, with
 * one exception: getUnitGoods casts the stored GoodsBase to Goods. Identity rests on unitGkey
 * alone through getPrimaryKey, equals and hashCode, which ignore every other field, inherited ones
 * included. Links to facility visits are unitUfvSet and unitActiveUfv here and ufvUnit on the
 * visit, each a plain reference the setters do not keep in step. Only unitIsOog and unitIsHazard
 * start non-null, at FALSE.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.InbondEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.reference.SpecialStow;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.inventory.business.atoms.VslDeckRqmntEnum;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent fields of a unit. A unit is also the equipment it carries in its role (UnitEquipment), so the ue* fields belong to it as well.
 */
public abstract class UnitHbr extends UnitEquipment implements Serializable {

  /**
   * Key that decides identity. While it is null, equals holds only for this same instance and
   * hashCode uses the identity hash.
   */
  private Long unitGkey;
  /**
   * unitId is a separate String and plays no part in equals, so two instances with the same unitId
   * but different keys are unequal.
   */
  private String unitId;
  /**
   * unitCategory and unitFreightKind are nullable enums with no default; these setters never check
   * one against the other.
   */
  private UnitCategoryEnum unitCategory;
  private FreightKindEnum unitFreightKind;
  /**
   * Stored independently of the visit state on each UnitFacilityVisitHbr. The setter does not
   * touch unitActiveUfv, so the two states can disagree.
   */
  private UnitVisitStateEnum unitVisitState;
  private Complex unitComplex;
  /**
   * Held on the unit, separate from the ufvActualIbCv of each facility visit; the two are not
   * compared here.
   */
  private CarrierVisit unitDeclaredIbCv;
  /**
   * Not checked against unitUfvSet. The setter accepts any visit, including one not in that set,
   * or null.
   */
  private UnitFacilityVisit unitActiveUfv;
  private Routing unitRouting;
  /**
   * Declared as GoodsBase although getUnitGoods returns Goods. Whatever is stored here must be a
   * Goods or null, or the getter throws ClassCastException.
   */
  private GoodsBase unitGoods;
  private UnitCombo unitCombo;
  /**
   * Plain Unit references. Setting one here does not set any matching reference on the other unit.
   */
  private Unit unitRelatedUnit;
  private Unit unitCarriageUnit;
  /**
   * Raw Sets with no element type, returned as the stored objects themselves. Elements come out as
   * Object and need a cast.
   */
  private Set unitUfvSet;
  private Set unitReeferRecordSet;
  private Set unitServiceOrders;
  private Set unitObservedPlacards;
  /**
   * Three independent ScopedBizUnit parties; each may be null, and none is checked against the
   * others.
   */
  private ScopedBizUnit unitLineOperator;
  private ScopedBizUnit unitAgent1;
  private ScopedBizUnit unitAgent2;
  private ImportDeliveryOrder unitImportDeliveryOrder;
  /**
   * Expiry date kept apart from unitImportDeliveryOrder; replacing the order does not clear or
   * update it.
   */
  private Date unitImportDeliveryOrderExpiryDate;
  private VslDeckRqmntEnum unitDeckRqmnt;
  private DrayStatusEnum unitDrayStatus;
  private ExamEnum unitExam;
  private InbondEnum unitInbond;
  private Boolean unitIsStowplanPosted;
  /**
   * Three special-stow slots filled independently. A value in the third slot does not require the
   * first two to be set.
   */
  private SpecialStow unitSpecialStow;
  private SpecialStow unitSpecialStow2;
  private SpecialStow unitSpecialStow3;
  private Date unitCreateTime;
  /**
   * Not stamped by setUnitVisitState. The state and this time are set separately, so the time can
   * trail the state.
   */
  private Date unitTimeLastStateChange;
  private Date unitTimeDenormalizeCalc;
  private String unitRemark;
  private String unitCustomsId;
  /**
   * Quantity and its unit are separate fields, so a number such as 12.0 carries no unit unless
   * unitCargoQuantityUnit is also set. A null Double throws NullPointerException when unboxed in
   * arithmetic.
   */
  private Double unitCargoQuantity;
  private String unitCargoQuantityUnit;
  /**
   * Four seal numbers as plain strings. unitIsCtrSealed is a separate Boolean and is not derived
   * from whether any of them is filled.
   */
  private String unitSealNbr1;
  private String unitSealNbr2;
  private String unitSealNbr3;
  private String unitSealNbr4;
  /**
   * Fifteen flex strings, stored verbatim with no length check or trimming in these accessors.
   */
  private String unitFlexString01;
  private String unitFlexString02;
  private String unitFlexString03;
  private String unitFlexString04;
  private String unitFlexString05;
  private String unitFlexString06;
  private String unitFlexString07;
  private String unitFlexString08;
  private String unitFlexString09;
  private String unitFlexString10;
  private String unitFlexString11;
  private String unitFlexString12;
  private String unitFlexString13;
  private String unitFlexString14;
  private String unitFlexString15;
  /**
   * Five nullable Double weight fields. None is computed from the others here, and
   * unitGrossWeightSource is not updated when one of them changes, so the source must be set
   * alongside any weight it should describe.
   */
  private Double unitGoodsAndCtrWtKg;
  private Double unitGoodsAndCtrWtKgAdvised;
  private Double unitGoodsAndCtrWtKgGateMeasured;
  private Double unitGoodsAndCtrWtKgVerfiedGross;
  private Double unitGoodsAndCtrWtKgYardMeasured;
  private GrossWeightSourceEnum unitGrossWeightSource;
  /**
   * The Vgm entity and date are set separately, so a date can exist without an entity and the
   * other way round.
   */
  private String unitVgmEntity;
  private Date unitVgmVerifiedDate;
  /**
   * Starts at Boolean.FALSE, so a new unit reads FALSE rather than null. The setter still accepts
   * null, which removes that default.
   */
  private Boolean unitIsOog = Boolean.FALSE;
  /**
   * Five nullable Long extents. They are not cleared when unitIsOog is set to FALSE, and setting
   * one does not set unitIsOog.
   */
  private Long unitOogBackCm;
  private Long unitOogFrontCm;
  private Long unitOogLeftCm;
  private Long unitOogRightCm;
  private Long unitOogTopCm;
  /**
   * The four power fields are kept independently. Setting unitIsPowered does not change
   * unitWantPowered or stamp unitPowerRqstTime.
   */
  private Boolean unitRequiresPower;
  private Boolean unitIsPowered;
  private Boolean unitWantPowered;
  private Date unitPowerRqstTime;
  private Boolean unitIsAlarmOn;
  /**
   * Starts at Boolean.FALSE, so getUnitIsHazard returns FALSE on a new instance until a setter
   * runs. unitWorstHazardClass is separate and is not cleared when this is set to FALSE.
   */
  private Boolean unitIsHazard = Boolean.FALSE;
  private String unitWorstHazardClass;
  private Boolean unitArePlacardsMismatched;
  private Boolean unitNeedsReview;
  private String unitForeignHostKey;
  /**
   * The stopped flags and the impediment strings for each mode are separate fields. Setting
   * unitImpedimentVessel does not set unitStoppedVessel, and either can be null.
   */
  private Boolean unitStoppedVessel;
  private Boolean unitStoppedRail;
  private Boolean unitStoppedRoad;
  private Boolean unitIgnorePayloadHeights;
  private Boolean unitIgnorePayloadWeights;
  private Boolean unitIsTransferableRelease;
  private Boolean unitValidateReleaseGroup;
  private String unitImpedimentVessel;
  private String unitImpedimentRail;
  private String unitImpedimentRoad;
  private String unitPinNbr;
  private Boolean unitIsCtrSealed;
  /**
   * Waybill number and date are independent; either can be set without the other.
   */
  private String unitWayBillNbr;
  private Date unitWayBillDate;

  /**
   * Returns unitGkey as Serializable, null until a key is assigned.
   */
  public Serializable getPrimaryKey() {
    return getUnitGkey();
  }

  /**
   * Equality by key only. Subclasses of UnitHbr compare by unitGkey, and inherited UnitEquipment
   * fields are not compared because super.equals is not called. Two units both keyed 7L are equal
   * even if their unitId differs.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getUnitGkey();
    // The null check on the own key comes first, so an unkeyed unit is never equal to another
    // object. A keyed unit compared with an unkeyed one gets false from Long.equals(null).
    if (id == null || !(inObject instanceof UnitHbr)) {
      return false;
    }
    return id.equals(((UnitHbr) inObject).getUnitGkey());
  }

  /**
   * Agrees with equals: keyed units hash via Long.hashCode, so 7L gives 7, and unkeyed ones use
   * the identity hash. The value changes once a key is set, so a unit put into a hash set before
   * that may not be found there afterwards.
   */
  public int hashCode() {
    Object id = getUnitGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getUnitGkey() {
    return unitGkey;
  }

  /**
   * Changing the key changes equality and hash, so avoid it while the unit sits in a HashSet or
   * serves as a HashMap key.
   */
  public void setUnitGkey(Long inUnitGkey) {
    unitGkey = inUnitGkey;
  }

  public String getUnitId() {
    return unitId;
  }

  public void setUnitId(String inUnitId) {
    unitId = inUnitId;
  }

  public UnitCategoryEnum getUnitCategory() {
    return unitCategory;
  }

  public void setUnitCategory(UnitCategoryEnum inUnitCategory) {
    unitCategory = inUnitCategory;
  }

  public FreightKindEnum getUnitFreightKind() {
    return unitFreightKind;
  }

  public void setUnitFreightKind(FreightKindEnum inUnitFreightKind) {
    unitFreightKind = inUnitFreightKind;
  }

  public UnitVisitStateEnum getUnitVisitState() {
    return unitVisitState;
  }

  public void setUnitVisitState(UnitVisitStateEnum inUnitVisitState) {
    unitVisitState = inUnitVisitState;
  }

  public Complex getUnitComplex() {
    return unitComplex;
  }

  public void setUnitComplex(Complex inUnitComplex) {
    unitComplex = inUnitComplex;
  }

  public CarrierVisit getUnitDeclaredIbCv() {
    return unitDeclaredIbCv;
  }

  public void setUnitDeclaredIbCv(CarrierVisit inUnitDeclaredIbCv) {
    unitDeclaredIbCv = inUnitDeclaredIbCv;
  }

  public UnitFacilityVisit getUnitActiveUfv() {
    return unitActiveUfv;
  }

  public void setUnitActiveUfv(UnitFacilityVisit inUnitActiveUfv) {
    unitActiveUfv = inUnitActiveUfv;
  }

  public Routing getUnitRouting() {
    return unitRouting;
  }

  public void setUnitRouting(Routing inUnitRouting) {
    unitRouting = inUnitRouting;
  }

  /**
   * Casts the stored GoodsBase to Goods on every call. Null passes through as null, and a stored
   * object of another GoodsBase type throws ClassCastException here rather than in setUnitGoods.
   */
  public Goods getUnitGoods() {
    return (Goods) unitGoods;
  }

  /**
   * Accepts any GoodsBase with no check, so the Goods requirement is only enforced when
   * getUnitGoods runs.
   */
  public void setUnitGoods(GoodsBase inUnitGoods) {
    unitGoods = inUnitGoods;
  }

  public UnitCombo getUnitCombo() {
    return unitCombo;
  }

  public void setUnitCombo(UnitCombo inUnitCombo) {
    unitCombo = inUnitCombo;
  }

  public Unit getUnitRelatedUnit() {
    return unitRelatedUnit;
  }

  public void setUnitRelatedUnit(Unit inUnitRelatedUnit) {
    unitRelatedUnit = inUnitRelatedUnit;
  }

  public Unit getUnitCarriageUnit() {
    return unitCarriageUnit;
  }

  public void setUnitCarriageUnit(Unit inUnitCarriageUnit) {
    unitCarriageUnit = inUnitCarriageUnit;
  }

  /**
   * Returns the live set, not a copy, so changes through it alter this unit's collection. A null
   * result means no set was assigned.
   */
  public Set getUnitUfvSet() {
    return unitUfvSet;
  }

  public void setUnitUfvSet(Set inUnitUfvSet) {
    unitUfvSet = inUnitUfvSet;
  }

  public Set getUnitReeferRecordSet() {
    return unitReeferRecordSet;
  }

  public void setUnitReeferRecordSet(Set inUnitReeferRecordSet) {
    unitReeferRecordSet = inUnitReeferRecordSet;
  }

  public Set getUnitObservedPlacards() {
    return unitObservedPlacards;
  }

  public void setUnitObservedPlacards(Set inUnitObservedPlacards) {
    unitObservedPlacards = inUnitObservedPlacards;
  }

  public ScopedBizUnit getUnitLineOperator() {
    return unitLineOperator;
  }

  public void setUnitLineOperator(ScopedBizUnit inUnitLineOperator) {
    unitLineOperator = inUnitLineOperator;
  }

  public ScopedBizUnit getUnitAgent1() {
    return unitAgent1;
  }

  public void setUnitAgent1(ScopedBizUnit inUnitAgent1) {
    unitAgent1 = inUnitAgent1;
  }

  public ScopedBizUnit getUnitAgent2() {
    return unitAgent2;
  }

  public void setUnitAgent2(ScopedBizUnit inUnitAgent2) {
    unitAgent2 = inUnitAgent2;
  }

  public ImportDeliveryOrder getUnitImportDeliveryOrder() {
    return unitImportDeliveryOrder;
  }

  public void setUnitImportDeliveryOrder(ImportDeliveryOrder inUnitImportDeliveryOrder) {
    unitImportDeliveryOrder = inUnitImportDeliveryOrder;
  }

  public Date getUnitImportDeliveryOrderExpiryDate() {
    return unitImportDeliveryOrderExpiryDate;
  }

  public void setUnitImportDeliveryOrderExpiryDate(Date inUnitImportDeliveryOrderExpiryDate) {
    unitImportDeliveryOrderExpiryDate = inUnitImportDeliveryOrderExpiryDate;
  }

  public VslDeckRqmntEnum getUnitDeckRqmnt() {
    return unitDeckRqmnt;
  }

  public void setUnitDeckRqmnt(VslDeckRqmntEnum inUnitDeckRqmnt) {
    unitDeckRqmnt = inUnitDeckRqmnt;
  }

  public DrayStatusEnum getUnitDrayStatus() {
    return unitDrayStatus;
  }

  public void setUnitDrayStatus(DrayStatusEnum inUnitDrayStatus) {
    unitDrayStatus = inUnitDrayStatus;
  }

  public ExamEnum getUnitExam() {
    return unitExam;
  }

  public void setUnitExam(ExamEnum inUnitExam) {
    unitExam = inUnitExam;
  }

  public InbondEnum getUnitInbond() {
    return unitInbond;
  }

  public void setUnitInbond(InbondEnum inUnitInbond) {
    unitInbond = inUnitInbond;
  }

  public Boolean getUnitIsStowplanPosted() {
    return unitIsStowplanPosted;
  }

  public void setUnitIsStowplanPosted(Boolean inUnitIsStowplanPosted) {
    unitIsStowplanPosted = inUnitIsStowplanPosted;
  }

  public SpecialStow getUnitSpecialStow() {
    return unitSpecialStow;
  }

  public void setUnitSpecialStow(SpecialStow inUnitSpecialStow) {
    unitSpecialStow = inUnitSpecialStow;
  }

  public SpecialStow getUnitSpecialStow2() {
    return unitSpecialStow2;
  }

  public void setUnitSpecialStow2(SpecialStow inUnitSpecialStow2) {
    unitSpecialStow2 = inUnitSpecialStow2;
  }

  public SpecialStow getUnitSpecialStow3() {
    return unitSpecialStow3;
  }

  public void setUnitSpecialStow3(SpecialStow inUnitSpecialStow3) {
    unitSpecialStow3 = inUnitSpecialStow3;
  }

  public Date getUnitCreateTime() {
    return unitCreateTime;
  }

  public void setUnitCreateTime(Date inUnitCreateTime) {
    unitCreateTime = inUnitCreateTime;
  }

  public Date getUnitTimeLastStateChange() {
    return unitTimeLastStateChange;
  }

  public void setUnitTimeLastStateChange(Date inUnitTimeLastStateChange) {
    unitTimeLastStateChange = inUnitTimeLastStateChange;
  }

  public Date getUnitTimeDenormalizeCalc() {
    return unitTimeDenormalizeCalc;
  }

  public void setUnitTimeDenormalizeCalc(Date inUnitTimeDenormalizeCalc) {
    unitTimeDenormalizeCalc = inUnitTimeDenormalizeCalc;
  }

  public String getUnitRemark() {
    return unitRemark;
  }

  public void setUnitRemark(String inUnitRemark) {
    unitRemark = inUnitRemark;
  }

  public String getUnitCustomsId() {
    return unitCustomsId;
  }

  public void setUnitCustomsId(String inUnitCustomsId) {
    unitCustomsId = inUnitCustomsId;
  }

  public Double getUnitCargoQuantity() {
    return unitCargoQuantity;
  }

  public void setUnitCargoQuantity(Double inUnitCargoQuantity) {
    unitCargoQuantity = inUnitCargoQuantity;
  }

  public String getUnitCargoQuantityUnit() {
    return unitCargoQuantityUnit;
  }

  public void setUnitCargoQuantityUnit(String inUnitCargoQuantityUnit) {
    unitCargoQuantityUnit = inUnitCargoQuantityUnit;
  }

  public String getUnitSealNbr1() {
    return unitSealNbr1;
  }

  public void setUnitSealNbr1(String inUnitSealNbr1) {
    unitSealNbr1 = inUnitSealNbr1;
  }

  public String getUnitSealNbr2() {
    return unitSealNbr2;
  }

  public void setUnitSealNbr2(String inUnitSealNbr2) {
    unitSealNbr2 = inUnitSealNbr2;
  }

  public String getUnitSealNbr3() {
    return unitSealNbr3;
  }

  public void setUnitSealNbr3(String inUnitSealNbr3) {
    unitSealNbr3 = inUnitSealNbr3;
  }

  public String getUnitSealNbr4() {
    return unitSealNbr4;
  }

  public void setUnitSealNbr4(String inUnitSealNbr4) {
    unitSealNbr4 = inUnitSealNbr4;
  }

  public String getUnitFlexString01() {
    return unitFlexString01;
  }

  public void setUnitFlexString01(String inUnitFlexString01) {
    unitFlexString01 = inUnitFlexString01;
  }

  public String getUnitFlexString02() {
    return unitFlexString02;
  }

  public void setUnitFlexString02(String inUnitFlexString02) {
    unitFlexString02 = inUnitFlexString02;
  }

  public String getUnitFlexString03() {
    return unitFlexString03;
  }

  public void setUnitFlexString03(String inUnitFlexString03) {
    unitFlexString03 = inUnitFlexString03;
  }

  public String getUnitFlexString04() {
    return unitFlexString04;
  }

  public void setUnitFlexString04(String inUnitFlexString04) {
    unitFlexString04 = inUnitFlexString04;
  }

  public String getUnitFlexString05() {
    return unitFlexString05;
  }

  public void setUnitFlexString05(String inUnitFlexString05) {
    unitFlexString05 = inUnitFlexString05;
  }

  public String getUnitFlexString06() {
    return unitFlexString06;
  }

  public void setUnitFlexString06(String inUnitFlexString06) {
    unitFlexString06 = inUnitFlexString06;
  }

  public String getUnitFlexString07() {
    return unitFlexString07;
  }

  public void setUnitFlexString07(String inUnitFlexString07) {
    unitFlexString07 = inUnitFlexString07;
  }

  public String getUnitFlexString08() {
    return unitFlexString08;
  }

  public void setUnitFlexString08(String inUnitFlexString08) {
    unitFlexString08 = inUnitFlexString08;
  }

  public String getUnitFlexString09() {
    return unitFlexString09;
  }

  public void setUnitFlexString09(String inUnitFlexString09) {
    unitFlexString09 = inUnitFlexString09;
  }

  public String getUnitFlexString10() {
    return unitFlexString10;
  }

  public void setUnitFlexString10(String inUnitFlexString10) {
    unitFlexString10 = inUnitFlexString10;
  }

  public String getUnitFlexString11() {
    return unitFlexString11;
  }

  public void setUnitFlexString11(String inUnitFlexString11) {
    unitFlexString11 = inUnitFlexString11;
  }

  public String getUnitFlexString12() {
    return unitFlexString12;
  }

  public void setUnitFlexString12(String inUnitFlexString12) {
    unitFlexString12 = inUnitFlexString12;
  }

  public String getUnitFlexString13() {
    return unitFlexString13;
  }

  public void setUnitFlexString13(String inUnitFlexString13) {
    unitFlexString13 = inUnitFlexString13;
  }

  public String getUnitFlexString14() {
    return unitFlexString14;
  }

  public void setUnitFlexString14(String inUnitFlexString14) {
    unitFlexString14 = inUnitFlexString14;
  }

  public String getUnitFlexString15() {
    return unitFlexString15;
  }

  public void setUnitFlexString15(String inUnitFlexString15) {
    unitFlexString15 = inUnitFlexString15;
  }

  public Double getUnitGoodsAndCtrWtKg() {
    return unitGoodsAndCtrWtKg;
  }

  public void setUnitGoodsAndCtrWtKg(Double inUnitGoodsAndCtrWtKg) {
    unitGoodsAndCtrWtKg = inUnitGoodsAndCtrWtKg;
  }

  public Double getUnitGoodsAndCtrWtKgAdvised() {
    return unitGoodsAndCtrWtKgAdvised;
  }

  public void setUnitGoodsAndCtrWtKgAdvised(Double inUnitGoodsAndCtrWtKgAdvised) {
    unitGoodsAndCtrWtKgAdvised = inUnitGoodsAndCtrWtKgAdvised;
  }

  public Double getUnitGoodsAndCtrWtKgGateMeasured() {
    return unitGoodsAndCtrWtKgGateMeasured;
  }

  public void setUnitGoodsAndCtrWtKgGateMeasured(Double inUnitGoodsAndCtrWtKgGateMeasured) {
    unitGoodsAndCtrWtKgGateMeasured = inUnitGoodsAndCtrWtKgGateMeasured;
  }

  public Double getUnitGoodsAndCtrWtKgVerfiedGross() {
    return unitGoodsAndCtrWtKgVerfiedGross;
  }

  public void setUnitGoodsAndCtrWtKgVerfiedGross(Double inUnitGoodsAndCtrWtKgVerfiedGross) {
    unitGoodsAndCtrWtKgVerfiedGross = inUnitGoodsAndCtrWtKgVerfiedGross;
  }

  public Double getUnitGoodsAndCtrWtKgYardMeasured() {
    return unitGoodsAndCtrWtKgYardMeasured;
  }

  public void setUnitGoodsAndCtrWtKgYardMeasured(Double inUnitGoodsAndCtrWtKgYardMeasured) {
    unitGoodsAndCtrWtKgYardMeasured = inUnitGoodsAndCtrWtKgYardMeasured;
  }

  public GrossWeightSourceEnum getUnitGrossWeightSource() {
    return unitGrossWeightSource;
  }

  public void setUnitGrossWeightSource(GrossWeightSourceEnum inUnitGrossWeightSource) {
    unitGrossWeightSource = inUnitGrossWeightSource;
  }

  public String getUnitVgmEntity() {
    return unitVgmEntity;
  }

  public void setUnitVgmEntity(String inUnitVgmEntity) {
    unitVgmEntity = inUnitVgmEntity;
  }

  public Date getUnitVgmVerifiedDate() {
    return unitVgmVerifiedDate;
  }

  public void setUnitVgmVerifiedDate(Date inUnitVgmVerifiedDate) {
    unitVgmVerifiedDate = inUnitVgmVerifiedDate;
  }

  public Boolean getUnitIsOog() {
    return unitIsOog;
  }

  /**
   * Passing null replaces the FALSE default. After that, getUnitIsOog returns null, and unboxing
   * the result throws NullPointerException.
   */
  public void setUnitIsOog(Boolean inUnitIsOog) {
    unitIsOog = inUnitIsOog;
  }

  public Long getUnitOogBackCm() {
    return unitOogBackCm;
  }

  public void setUnitOogBackCm(Long inUnitOogBackCm) {
    unitOogBackCm = inUnitOogBackCm;
  }

  public Long getUnitOogFrontCm() {
    return unitOogFrontCm;
  }

  public void setUnitOogFrontCm(Long inUnitOogFrontCm) {
    unitOogFrontCm = inUnitOogFrontCm;
  }

  public Long getUnitOogLeftCm() {
    return unitOogLeftCm;
  }

  public void setUnitOogLeftCm(Long inUnitOogLeftCm) {
    unitOogLeftCm = inUnitOogLeftCm;
  }

  public Long getUnitOogRightCm() {
    return unitOogRightCm;
  }

  public void setUnitOogRightCm(Long inUnitOogRightCm) {
    unitOogRightCm = inUnitOogRightCm;
  }

  public Long getUnitOogTopCm() {
    return unitOogTopCm;
  }

  public void setUnitOogTopCm(Long inUnitOogTopCm) {
    unitOogTopCm = inUnitOogTopCm;
  }

  public Boolean getUnitRequiresPower() {
    return unitRequiresPower;
  }

  public void setUnitRequiresPower(Boolean inUnitRequiresPower) {
    unitRequiresPower = inUnitRequiresPower;
  }

  public Boolean getUnitIsPowered() {
    return unitIsPowered;
  }

  public void setUnitIsPowered(Boolean inUnitIsPowered) {
    unitIsPowered = inUnitIsPowered;
  }

  public Boolean getUnitWantPowered() {
    return unitWantPowered;
  }

  public void setUnitWantPowered(Boolean inUnitWantPowered) {
    unitWantPowered = inUnitWantPowered;
  }

  public Date getUnitPowerRqstTime() {
    return unitPowerRqstTime;
  }

  public void setUnitPowerRqstTime(Date inUnitPowerRqstTime) {
    unitPowerRqstTime = inUnitPowerRqstTime;
  }

  public Boolean getUnitIsAlarmOn() {
    return unitIsAlarmOn;
  }

  public void setUnitIsAlarmOn(Boolean inUnitIsAlarmOn) {
    unitIsAlarmOn = inUnitIsAlarmOn;
  }

  public Boolean getUnitIsHazard() {
    return unitIsHazard;
  }

  /**
   * As with setUnitIsOog, null is accepted here and removes the FALSE start value.
   */
  public void setUnitIsHazard(Boolean inUnitIsHazard) {
    unitIsHazard = inUnitIsHazard;
  }

  public String getUnitWorstHazardClass() {
    return unitWorstHazardClass;
  }

  public void setUnitWorstHazardClass(String inUnitWorstHazardClass) {
    unitWorstHazardClass = inUnitWorstHazardClass;
  }

  public Boolean getUnitArePlacardsMismatched() {
    return unitArePlacardsMismatched;
  }

  public void setUnitArePlacardsMismatched(Boolean inUnitArePlacardsMismatched) {
    unitArePlacardsMismatched = inUnitArePlacardsMismatched;
  }

  public Boolean getUnitNeedsReview() {
    return unitNeedsReview;
  }

  public void setUnitNeedsReview(Boolean inUnitNeedsReview) {
    unitNeedsReview = inUnitNeedsReview;
  }

  public String getUnitForeignHostKey() {
    return unitForeignHostKey;
  }

  public void setUnitForeignHostKey(String inUnitForeignHostKey) {
    unitForeignHostKey = inUnitForeignHostKey;
  }

  public Boolean getUnitStoppedVessel() {
    return unitStoppedVessel;
  }

  public void setUnitStoppedVessel(Boolean inUnitStoppedVessel) {
    unitStoppedVessel = inUnitStoppedVessel;
  }

  public Boolean getUnitStoppedRail() {
    return unitStoppedRail;
  }

  public void setUnitStoppedRail(Boolean inUnitStoppedRail) {
    unitStoppedRail = inUnitStoppedRail;
  }

  public Boolean getUnitStoppedRoad() {
    return unitStoppedRoad;
  }

  public void setUnitStoppedRoad(Boolean inUnitStoppedRoad) {
    unitStoppedRoad = inUnitStoppedRoad;
  }

  public Boolean getUnitIgnorePayloadHeights() {
    return unitIgnorePayloadHeights;
  }

  public void setUnitIgnorePayloadHeights(Boolean inUnitIgnorePayloadHeights) {
    unitIgnorePayloadHeights = inUnitIgnorePayloadHeights;
  }

  public Boolean getUnitIgnorePayloadWeights() {
    return unitIgnorePayloadWeights;
  }

  public void setUnitIgnorePayloadWeights(Boolean inUnitIgnorePayloadWeights) {
    unitIgnorePayloadWeights = inUnitIgnorePayloadWeights;
  }

  public Boolean getUnitIsTransferableRelease() {
    return unitIsTransferableRelease;
  }

  public void setUnitIsTransferableRelease(Boolean inUnitIsTransferableRelease) {
    unitIsTransferableRelease = inUnitIsTransferableRelease;
  }

  public Boolean getUnitValidateReleaseGroup() {
    return unitValidateReleaseGroup;
  }

  public void setUnitValidateReleaseGroup(Boolean inUnitValidateReleaseGroup) {
    unitValidateReleaseGroup = inUnitValidateReleaseGroup;
  }

  public String getUnitImpedimentVessel() {
    return unitImpedimentVessel;
  }

  public void setUnitImpedimentVessel(String inUnitImpedimentVessel) {
    unitImpedimentVessel = inUnitImpedimentVessel;
  }

  public String getUnitImpedimentRail() {
    return unitImpedimentRail;
  }

  public void setUnitImpedimentRail(String inUnitImpedimentRail) {
    unitImpedimentRail = inUnitImpedimentRail;
  }

  public String getUnitImpedimentRoad() {
    return unitImpedimentRoad;
  }

  public void setUnitImpedimentRoad(String inUnitImpedimentRoad) {
    unitImpedimentRoad = inUnitImpedimentRoad;
  }

  public String getUnitPinNbr() {
    return unitPinNbr;
  }

  public void setUnitPinNbr(String inUnitPinNbr) {
    unitPinNbr = inUnitPinNbr;
  }

  public Boolean getUnitIsCtrSealed() {
    return unitIsCtrSealed;
  }

  public void setUnitIsCtrSealed(Boolean inUnitIsCtrSealed) {
    unitIsCtrSealed = inUnitIsCtrSealed;
  }

  public String getUnitWayBillNbr() {
    return unitWayBillNbr;
  }

  public void setUnitWayBillNbr(String inUnitWayBillNbr) {
    unitWayBillNbr = inUnitWayBillNbr;
  }

  public Date getUnitWayBillDate() {
    return unitWayBillDate;
  }

  public void setUnitWayBillDate(Date inUnitWayBillDate) {
    unitWayBillDate = inUnitWayBillDate;
  }

  /**
   * Like the other Set getters, returns the stored raw Set itself. Its element type is not
   * declared, so elements need a cast.
   */
  public Set getUnitServiceOrders() {
    return unitServiceOrders;
  }

  public void setUnitServiceOrders(Set inUnitServiceOrders) {
    unitServiceOrders = inUnitServiceOrders;
  }
}
