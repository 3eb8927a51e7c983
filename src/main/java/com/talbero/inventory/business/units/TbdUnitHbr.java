/*
 * Holds the persisted state of a to-be-determined unit as plain fields with getters and setters,
 * with identity resting on the generated gkey. TbdUnit.createTbdEmpty fills the facility, visit
 * state, category, freight kind, type, class, line, outbound visit, first port, restow type and
 * pending-delete flag. cloneTbdUnit copies every bean property into a new instance, then clears
 * gkey and pkey before saving it. copyTBDPropertiesToUfv reads the category, dray status, remark,
 * restow type, ports, routing group and outbound visit, passing on only the non-null ones, and
 * isEqIdWithinRange reads the serial ranges.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.RestowTypeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Group;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.CarrierIncompatibilityReasonEnum;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of a to-be-determined unit: a planned slot that an actual unit fills later.
 */
public abstract class TbdUnitHbr extends HibernatingEntity implements Serializable {

  /**
   * Primary key, null until saved. cloneTbdUnit clears it on the copy so the clone gets its own
   * key when saved.
   */
  private Long tbduGkey;
  /**
   * Cleared together with the gkey by cloneTbdUnit.
   */
  private Long tbduPkey;
  /**
   * Set at creation and not read by copyTBDPropertiesToUfv.
   */
  private Facility tbduFacility;
  /**
   * createTbdEmpty sets this to ACTIVE.
   */
  private UnitVisitStateEnum tbduVisitState;
  /**
   * copyTBDPropertiesToUfv copies this onto the unit only when it is non-null, so a null leaves
   * the unit's own category in place.
   */
  private UnitCategoryEnum tbduCategory;
  /**
   * createTbdEmpty takes this from the equipment type's class. The two setters are independent, so
   * changing one later does not change the other.
   */
  private EquipClassEnum tbduClass;
  /**
   * MTY for every unit made by createTbdEmpty.
   */
  private FreightKindEnum tbduFreightKind;
  /**
   * createTbdEmpty calls a method on the type, so a null type fails there.
   */
  private EquipType tbduEquipType;
  /**
   * Grade and damage severity are not set by createTbdEmpty. They come only through setters and
   * are copied by cloneTbdUnit.
   */
  private EquipGrade tbduGradeID;
  private EqDamageSeverityEnum tbduDamageSeverity;
  /**
   * Like the category, this reaches the unit only when it is non-null.
   */
  private DrayStatusEnum tbduDrayStatus;
  /**
   * The short createTbdEmpty stores NONE. A non-null value becomes the facility visit's restow
   * type.
   */
  private RestowTypeEnum tbduRestowType;
  private CarrierIncompatibilityReasonEnum tbduCarrierIncompatibleReason;
  /**
   * Set from the line argument of createTbdEmpty.
   */
  private ScopedBizUnit tbduLineOperator;
  private ScopedBizUnit tbduEqOperator;
  private ScopedBizUnit tbduConsigneeBzu;
  private Commodity tbduCommodity;
  private EqBaseOrderItem tbduDepartureOrderItem;
  /**
   * Inbound visit: not set by createTbdEmpty and not passed on by copyTBDPropertiesToUfv.
   */
  private CarrierVisit tbduIbCv;
  /**
   * The outbound visit. It becomes the facility visit's intended outbound visit, and also the
   * routing's declared visit when the unit has a routing. getTbduObCvtring returns its id, or null
   * when it is null.
   */
  private CarrierVisit tbduObCv;
  /**
   * The ports and routing group reach the unit's routing only when the unit has a routing and the
   * value is non-null. POD1 may be null from createTbdEmpty, and POD2 and the group are not set
   * there.
   */
  private RoutingPoint tbduPOD1;
  private RoutingPoint tbduPOD2;
  private Group tbduRoutingGroup;
  /**
   * Also returned as the booking number among the container fields in TbdUnit.
   */
  private String tbduBkgNbr;
  private String tbduPickInstruction;
  /**
   * Comma-separated numbers or from-to pairs, where null or blank accepts any equipment. With
   * "100-199, 250", equipment whose id digits read 150 or 250 is accepted and 200 is not. A
   * non-numeric piece matches nothing, and an id with no digits is rejected.
   */
  private String tbduSerialRanges;
  private String tbduSpecialStowString;
  private String tbduImdgTypes;
  private String tbduStowFactor;
  /**
   * Replaced as a whole by updateYardPosition.
   */
  private String tbduYardPosition;
  /**
   * Copied to the unit when non-null, and returned as the container remarks.
   */
  private String tbduRemark;
  private Boolean tbduIsHazardous;
  private Boolean tbduIsOog;
  /**
   * FALSE at creation. A clone takes this unit's value.
   */
  private Boolean tbduIsPendingDelete;
  /**
   * Not set by createTbdEmpty, so it is null on new units unless set later.
   */
  private Boolean tbduRequiresPower;
  /**
   * The weight, temperature and Oog fields are not set by createTbdEmpty. cloneTbdUnit copies them
   * with the rest.
   */
  private Double tbduGoodsAndCtrWtKg;
  private Double tbduTemp1C;
  private Long tbduOogBackCm;
  private Long tbduOogFrontCm;
  private Long tbduOogLeftCm;
  private Long tbduOogRightCm;
  private Long tbduOogTopCm;
  /**
   * TbdUnit uses the flex strings and dates only by copying them in cloneTbdUnit.
   */
  private String tbduFlexString01;
  private String tbduFlexString02;
  private String tbduFlexString03;
  private String tbduFlexString04;
  private Date tbduFlexDate01;
  private Date tbduFlexDate02;
  private Date tbduFlexDate03;
  private Date tbduFlexDate04;

  /**
   * Null before save, like the gkey.
   */
  public Serializable getPrimaryKey() {
    return getTbduGkey();
  }

  /**
   * Equal when it is the same instance, or when both are TbdUnitHbr with the same non-null gkey. A
   * clone before save equals only itself, even though it carries the same fields.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getTbduGkey();
    // The instanceof test lets any subclass instance, such as a TbdUnit, compare by gkey.
    if (id == null || !(inObject instanceof TbdUnitHbr)) {
      return false;
    }
    return id.equals(((TbdUnitHbr) inObject).getTbduGkey());
  }

  /**
   * Uses the identity hash while the gkey is null and the gkey's hash afterwards, so the hash of a
   * new unit changes when its gkey is assigned.
   */
  public int hashCode() {
    Object id = getTbduGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getTbduGkey() {
    return tbduGkey;
  }

  /**
   * cloneTbdUnit sets this to null on the copy before saving it.
   */
  public void setTbduGkey(Long inTbduGkey) {
    tbduGkey = inTbduGkey;
  }

  public Long getTbduPkey() {
    return tbduPkey;
  }

  /**
   * cloneTbdUnit sets this to null on the copy as well.
   */
  public void setTbduPkey(Long inTbduPkey) {
    tbduPkey = inTbduPkey;
  }

  public Facility getTbduFacility() {
    return tbduFacility;
  }

  public void setTbduFacility(Facility inTbduFacility) {
    tbduFacility = inTbduFacility;
  }

  public UnitVisitStateEnum getTbduVisitState() {
    return tbduVisitState;
  }

  public void setTbduVisitState(UnitVisitStateEnum inTbduVisitState) {
    tbduVisitState = inTbduVisitState;
  }

  public UnitCategoryEnum getTbduCategory() {
    return tbduCategory;
  }

  public void setTbduCategory(UnitCategoryEnum inTbduCategory) {
    tbduCategory = inTbduCategory;
  }

  public EquipClassEnum getTbduClass() {
    return tbduClass;
  }

  /**
   * Not checked against tbduEquipType.
   */
  public void setTbduClass(EquipClassEnum inTbduClass) {
    tbduClass = inTbduClass;
  }

  public FreightKindEnum getTbduFreightKind() {
    return tbduFreightKind;
  }

  public void setTbduFreightKind(FreightKindEnum inTbduFreightKind) {
    tbduFreightKind = inTbduFreightKind;
  }

  public EquipType getTbduEquipType() {
    return tbduEquipType;
  }

  /**
   * Does not update tbduClass.
   */
  public void setTbduEquipType(EquipType inTbduEquipType) {
    tbduEquipType = inTbduEquipType;
  }

  public EquipGrade getTbduGradeID() {
    return tbduGradeID;
  }

  public void setTbduGradeID(EquipGrade inTbduGradeID) {
    tbduGradeID = inTbduGradeID;
  }

  public EqDamageSeverityEnum getTbduDamageSeverity() {
    return tbduDamageSeverity;
  }

  public void setTbduDamageSeverity(EqDamageSeverityEnum inTbduDamageSeverity) {
    tbduDamageSeverity = inTbduDamageSeverity;
  }

  public DrayStatusEnum getTbduDrayStatus() {
    return tbduDrayStatus;
  }

  public void setTbduDrayStatus(DrayStatusEnum inTbduDrayStatus) {
    tbduDrayStatus = inTbduDrayStatus;
  }

  public RestowTypeEnum getTbduRestowType() {
    return tbduRestowType;
  }

  public void setTbduRestowType(RestowTypeEnum inTbduRestowType) {
    tbduRestowType = inTbduRestowType;
  }

  public CarrierIncompatibilityReasonEnum getTbduCarrierIncompatibleReason() {
    return tbduCarrierIncompatibleReason;
  }

  public void setTbduCarrierIncompatibleReason(CarrierIncompatibilityReasonEnum inTbduCarrierIncompatibleReason) {
    tbduCarrierIncompatibleReason = inTbduCarrierIncompatibleReason;
  }

  public ScopedBizUnit getTbduLineOperator() {
    return tbduLineOperator;
  }

  public void setTbduLineOperator(ScopedBizUnit inTbduLineOperator) {
    tbduLineOperator = inTbduLineOperator;
  }

  public ScopedBizUnit getTbduEqOperator() {
    return tbduEqOperator;
  }

  public void setTbduEqOperator(ScopedBizUnit inTbduEqOperator) {
    tbduEqOperator = inTbduEqOperator;
  }

  public ScopedBizUnit getTbduConsigneeBzu() {
    return tbduConsigneeBzu;
  }

  public void setTbduConsigneeBzu(ScopedBizUnit inTbduConsigneeBzu) {
    tbduConsigneeBzu = inTbduConsigneeBzu;
  }

  public Commodity getTbduCommodity() {
    return tbduCommodity;
  }

  public void setTbduCommodity(Commodity inTbduCommodity) {
    tbduCommodity = inTbduCommodity;
  }

  public EqBaseOrderItem getTbduDepartureOrderItem() {
    return tbduDepartureOrderItem;
  }

  public void setTbduDepartureOrderItem(EqBaseOrderItem inTbduDepartureOrderItem) {
    tbduDepartureOrderItem = inTbduDepartureOrderItem;
  }

  public CarrierVisit getTbduIbCv() {
    return tbduIbCv;
  }

  public void setTbduIbCv(CarrierVisit inTbduIbCv) {
    tbduIbCv = inTbduIbCv;
  }

  public CarrierVisit getTbduObCv() {
    return tbduObCv;
  }

  public void setTbduObCv(CarrierVisit inTbduObCv) {
    // Changing the outbound visit here does not alter a facility visit that copyTBDPropertiesToUfv
    // has already filled.
    tbduObCv = inTbduObCv;
  }

  public RoutingPoint getTbduPOD1() {
    return tbduPOD1;
  }

  public void setTbduPOD1(RoutingPoint inTbduPOD1) {
    tbduPOD1 = inTbduPOD1;
  }

  public RoutingPoint getTbduPOD2() {
    return tbduPOD2;
  }

  public void setTbduPOD2(RoutingPoint inTbduPOD2) {
    tbduPOD2 = inTbduPOD2;
  }

  public Group getTbduRoutingGroup() {
    return tbduRoutingGroup;
  }

  public void setTbduRoutingGroup(Group inTbduRoutingGroup) {
    tbduRoutingGroup = inTbduRoutingGroup;
  }

  public String getTbduBkgNbr() {
    return tbduBkgNbr;
  }

  public void setTbduBkgNbr(String inTbduBkgNbr) {
    tbduBkgNbr = inTbduBkgNbr;
  }

  public String getTbduPickInstruction() {
    return tbduPickInstruction;
  }

  public void setTbduPickInstruction(String inTbduPickInstruction) {
    tbduPickInstruction = inTbduPickInstruction;
  }

  public String getTbduSerialRanges() {
    return tbduSerialRanges;
  }

  /**
   * Stored as given. isEqIdWithinRange parses it on each call, so a malformed piece shows up only
   * when a match is tried.
   */
  public void setTbduSerialRanges(String inTbduSerialRanges) {
    tbduSerialRanges = inTbduSerialRanges;
  }

  public String getTbduSpecialStowString() {
    return tbduSpecialStowString;
  }

  public void setTbduSpecialStowString(String inTbduSpecialStowString) {
    tbduSpecialStowString = inTbduSpecialStowString;
  }

  public String getTbduImdgTypes() {
    return tbduImdgTypes;
  }

  public void setTbduImdgTypes(String inTbduImdgTypes) {
    tbduImdgTypes = inTbduImdgTypes;
  }

  public String getTbduStowFactor() {
    return tbduStowFactor;
  }

  public void setTbduStowFactor(String inTbduStowFactor) {
    tbduStowFactor = inTbduStowFactor;
  }

  public String getTbduYardPosition() {
    return tbduYardPosition;
  }

  public void setTbduYardPosition(String inTbduYardPosition) {
    tbduYardPosition = inTbduYardPosition;
  }

  public String getTbduRemark() {
    return tbduRemark;
  }

  public void setTbduRemark(String inTbduRemark) {
    tbduRemark = inTbduRemark;
  }

  public Boolean getTbduIsHazardous() {
    return tbduIsHazardous;
  }

  public void setTbduIsHazardous(Boolean inTbduIsHazardous) {
    tbduIsHazardous = inTbduIsHazardous;
  }

  public Boolean getTbduIsOog() {
    return tbduIsOog;
  }

  public void setTbduIsOog(Boolean inTbduIsOog) {
    tbduIsOog = inTbduIsOog;
  }

  public Boolean getTbduIsPendingDelete() {
    return tbduIsPendingDelete;
  }

  public void setTbduIsPendingDelete(Boolean inTbduIsPendingDelete) {
    tbduIsPendingDelete = inTbduIsPendingDelete;
  }

  public Boolean getTbduRequiresPower() {
    return tbduRequiresPower;
  }

  public void setTbduRequiresPower(Boolean inTbduRequiresPower) {
    tbduRequiresPower = inTbduRequiresPower;
  }

  public Double getTbduGoodsAndCtrWtKg() {
    return tbduGoodsAndCtrWtKg;
  }

  public void setTbduGoodsAndCtrWtKg(Double inTbduGoodsAndCtrWtKg) {
    tbduGoodsAndCtrWtKg = inTbduGoodsAndCtrWtKg;
  }

  public Double getTbduTemp1C() {
    return tbduTemp1C;
  }

  public void setTbduTemp1C(Double inTbduTemp1C) {
    tbduTemp1C = inTbduTemp1C;
  }

  public Long getTbduOogBackCm() {
    return tbduOogBackCm;
  }

  public void setTbduOogBackCm(Long inTbduOogBackCm) {
    tbduOogBackCm = inTbduOogBackCm;
  }

  public Long getTbduOogFrontCm() {
    return tbduOogFrontCm;
  }

  public void setTbduOogFrontCm(Long inTbduOogFrontCm) {
    tbduOogFrontCm = inTbduOogFrontCm;
  }

  public Long getTbduOogLeftCm() {
    return tbduOogLeftCm;
  }

  public void setTbduOogLeftCm(Long inTbduOogLeftCm) {
    tbduOogLeftCm = inTbduOogLeftCm;
  }

  public Long getTbduOogRightCm() {
    return tbduOogRightCm;
  }

  public void setTbduOogRightCm(Long inTbduOogRightCm) {
    tbduOogRightCm = inTbduOogRightCm;
  }

  public Long getTbduOogTopCm() {
    return tbduOogTopCm;
  }

  public void setTbduOogTopCm(Long inTbduOogTopCm) {
    tbduOogTopCm = inTbduOogTopCm;
  }

  public String getTbduFlexString01() {
    return tbduFlexString01;
  }

  public void setTbduFlexString01(String inTbduFlexString01) {
    tbduFlexString01 = inTbduFlexString01;
  }

  public String getTbduFlexString02() {
    return tbduFlexString02;
  }

  public void setTbduFlexString02(String inTbduFlexString02) {
    tbduFlexString02 = inTbduFlexString02;
  }

  public String getTbduFlexString03() {
    return tbduFlexString03;
  }

  public void setTbduFlexString03(String inTbduFlexString03) {
    tbduFlexString03 = inTbduFlexString03;
  }

  public String getTbduFlexString04() {
    return tbduFlexString04;
  }

  public void setTbduFlexString04(String inTbduFlexString04) {
    tbduFlexString04 = inTbduFlexString04;
  }

  public Date getTbduFlexDate01() {
    return tbduFlexDate01;
  }

  public void setTbduFlexDate01(Date inTbduFlexDate01) {
    tbduFlexDate01 = inTbduFlexDate01;
  }

  public Date getTbduFlexDate02() {
    return tbduFlexDate02;
  }

  public void setTbduFlexDate02(Date inTbduFlexDate02) {
    tbduFlexDate02 = inTbduFlexDate02;
  }

  public Date getTbduFlexDate03() {
    return tbduFlexDate03;
  }

  public void setTbduFlexDate03(Date inTbduFlexDate03) {
    tbduFlexDate03 = inTbduFlexDate03;
  }

  public Date getTbduFlexDate04() {
    return tbduFlexDate04;
  }

  public void setTbduFlexDate04(Date inTbduFlexDate04) {
    tbduFlexDate04 = inTbduFlexDate04;
  }
}
