/*
 * Every getter works from the FieldChanges given to the constructor. getValue finds a field's
 * change and returns its new value, and small typed helpers turn that into text, an enum key, a
 * rounded Long or a Float. Gkey fields are loaded through HibernateApi, ports are found with
 * RoutingPoint.findRoutingPoint and commodities with Commodity.findCommodity, again on every call,
 * with nothing cached. Getters for data the screen does not post return fixed nulls, and the
 * equipment class is a constant. Callers need nothing beyond construction and may call the getters
 * in any order.
 */
package com.talbero.inventory.util;

import com.talbero.argo.business.api.ISuperContainerAccessor;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.Date;

/**
 * Gives the stowplan XML creator the unit entered on the stowplan screen: its equipment, routing,
 * planned vessel slot and inbound carrier visit, read from the field changes the screen posts.
 * Entity references arrive as gkeys (owner, previous operator, outbound visit) and are resolved
 * here; ports arrive as routing point ids. What the screen does not carry is null.
 */
public class UiStowplanAccessor implements ISuperContainerAccessor {

  /**
   * Read afresh by every getter, so each call repeats its field lookup and any entity or routing
   * point lookup.
   */
  private final FieldChanges _changes;

  public UiStowplanAccessor(FieldChanges inChanges) {
    // Only stores the reference; no field is read until a getter runs.
    _changes = inChanges;
  }

  /**
   * A field that is absent and a field whose new value is null both give null, so callers cannot
   * tell the two apart.
   */
  private Object getValue(MetafieldId inField) {
    FieldChange change = _changes.getFieldChange(inField);
    return change == null ? null : change.getNewValue();
  }

  /**
   * Any non-null value becomes text through its toString, whatever its type; a number such as 24.5
   * gives "24.5".
   */
  private String getString(MetafieldId inField) {
    Object value = getValue(inField);
    return value == null ? null : value.toString();
  }

  /**
   * The value must be an AtomizedEnum, or the cast throws ClassCastException; what is returned is
   * the enum's key, not its display text.
   */
  private String getKey(MetafieldId inField) {
    AtomizedEnum atom = (AtomizedEnum) getValue(inField);
    return atom == null ? null : atom.getKey();
  }

  /**
   * Rounds through double to the nearest whole number: 12345.6 gives 12346, and 2.5 gives 3
   * because Math.round adds one half and floors. A non-Number value throws ClassCastException.
   */
  private Long getLong(MetafieldId inField) {
    Number value = (Number) getValue(inField);
    return value == null ? null : Long.valueOf(Math.round(value.doubleValue()));
  }

  /**
   * Narrows to float, so a value such as 20.123456789 keeps only about seven significant digits.
   */
  private Float getFloat(MetafieldId inField) {
    Number value = (Number) getValue(inField);
    return value == null ? null : Float.valueOf(value.floatValue());
  }

  /**
   * The field holds a ScopedBizUnit gkey, which is loaded through HibernateApi and turned into its
   * id; the result is null if the key is absent or the load yields null.
   */
  private String getBzuId(MetafieldId inField) {
    Serializable gkey = (Serializable) getValue(inField);
    ScopedBizUnit bzu = gkey == null ? null : (ScopedBizUnit) HibernateApi.getInstance().get(ScopedBizUnit.class, gkey);
    return bzu == null ? null : bzu.getBzuId();
  }

  /**
   * Loads the CarrierVisit named by the declared outbound gkey. Both depart-visit getters call
   * this, so each one does its own load.
   */
  private CarrierVisit getDepartVisitEntity() {
    Serializable gkey = (Serializable) getValue(UnitField.UNIT_DECLARED_OB_CV);
    return gkey == null ? null : (CarrierVisit) HibernateApi.getInstance().get(CarrierVisit.class, gkey);
  }

  /**
   * Looks the routing point up by its id string; every port code, unloc and place name getter
   * repeats this lookup.
   */
  private RoutingPoint getPoint(MetafieldId inPointId) {
    String id = getString(inPointId);
    return id == null ? null : RoutingPoint.findRoutingPoint(id);
  }

  /**
   * getPointUnLoc is checked before getUnlocId, so a point without one gives null instead of
   * throwing NullPointerException.
   */
  private String getUnLoc(MetafieldId inPointId) {
    RoutingPoint rp = getPoint(inPointId);
    return rp == null || rp.getPointUnLoc() == null ? null : rp.getPointUnLoc().getUnlocId();
  }

  /**
   * Same guard as the unloc lookup, returning the place name instead of the id.
   */
  private String getPlaceName(MetafieldId inPointId) {
    RoutingPoint rp = getPoint(inPointId);
    return rp == null || rp.getPointUnLoc() == null ? null : rp.getPointUnLoc().getUnlocPlaceName();
  }

  /**
   * The K, D and SPLC code getters return the point's own field, and are null when no point is
   * found for the id or the field itself is empty.
   */
  private String getScheduleKCode(MetafieldId inPointId) {
    RoutingPoint rp = getPoint(inPointId);
    return rp == null ? null : rp.getPointScheduleKCode();
  }

  private String getScheduleDCode(MetafieldId inPointId) {
    RoutingPoint rp = getPoint(inPointId);
    return rp == null ? null : rp.getPointScheduleDCode();
  }

  private String getSplcCode(MetafieldId inPointId) {
    RoutingPoint rp = getPoint(inPointId);
    return rp == null ? null : rp.getPointSplcCode();
  }

  /**
   * Uses the same id that getContainerargoCommodity returns, so the description and short name
   * follow its preference for UNIT_CMDY_ID.
   */
  private Commodity getCommodity() {
    String id = getContainerargoCommodity();
    return id == null ? null : Commodity.findCommodity(id);
  }

  // ---------------- equipment, operators and visits

  public String getContainerargoEquipmentId() {
    return getString(UnitField.UNIT_PRIMARY_EQ_ID_FULL);
  }

  public String getContainerargoEquipmentType() {
    return getString(UnitField.UNIT_PRIMARY_EQTYPE_ID);
  }

  /** The stowplan screen enters containers only. */
  public String getContainerargoEquipmentClass() {
    return EquipClassEnum.CONTAINER.getKey();
  }

  /** The reefer type comes from the equipment type when the unit is posted. */
  public String getContainerargoEquipmentRfrType() {
    return null;
  }

  public String getContainerargoLineOperator() {
    return getString(UnitField.UNIT_LINE_OPERATOR_ID);
  }

  public String getContainerargoOwner() {
    return getBzuId(UnitField.EQS_EQ_OWNER);
  }

  public String getContainerargoPreviousOperator() {
    return getBzuId(UnitField.EQS_EQ_PREVIOUS_OPERATOR);
  }

  public String getContainerargoArriveVisit() {
    // The arrive visit id and gkey come from two separate fields and are not checked against each
    // other; the gkey is returned as is, without loading the visit.
    return getString(UnitField.UNIT_DECLARED_IB_ID);
  }

  public Serializable getContainerargoArriveVisitGkey() {
    return (Serializable) getValue(UnitField.UNIT_DECLARED_IB_CV);
  }

  public String getContainerargoDepartVisit() {
    CarrierVisit cv = getDepartVisitEntity();
    // The id of the loaded outbound visit, or null when the gkey is absent or nothing loads.
    return cv == null ? null : cv.getCvId();
  }

  public String getContainerargoDepartVisitLocType() {
    CarrierVisit cv = getDepartVisitEntity();
    // The carrier mode's enum key, or null when there is no visit or the visit has no mode.
    return cv == null || cv.getCvCarrierMode() == null ? null : cv.getCvCarrierMode().getKey();
  }

  /** The slot the unit is stowed at on the inbound vessel. */
  public String getContainerargoPlannedVesselSlot() {
    return getString(InventoryBizMetafield.UNIT_ARRIVE_POSITION_SLOT);
  }

  public String getContainerargoLocSlot() {
    // Returns exactly the planned vessel slot, so both names always agree.
    return getContainerargoPlannedVesselSlot();
  }

  /** The equipment receive order chosen on the screen. */
  public String getContainerargoBookingNumber() {
    return getString(InventoryBizMetafield.ERO_NBR);
  }

  /** The order is attached to the unit after posting, not through the stowplan references. */
  public String getDepartureEquipmentOrderNbr() {
    return null;
  }

  public String getArrivalEquipmentOrderNbr() {
    return null;
  }

  public String getOrderPurposeId() {
    return null;
  }

  public String getOrderPurposeDescription() {
    return null;
  }

  public String getContainerargoCategoryEnumKey() {
    // Category and freight kind are read as enum keys, so these fields must hold an AtomizedEnum.
    return getKey(UnitField.UNIT_CATEGORY);
  }

  public String getContainerargoStatusEnumKey() {
    return getKey(UnitField.UNIT_FREIGHT_KIND);
  }

  public Long getContainerargoWeight() {
    // Rounded to a whole number by getLong; for example 24000.4 gives 24000 and 24000.5 gives
    // 24001.
    return getLong(UnitField.UNIT_GOODS_AND_CTR_WT_KG);
  }

  public Double getContainerargoVGMWeight() {
    // Unlike the plain weight, the verified gross weight keeps its fraction, returned as a Double.
    Number wt = (Number) getValue(UnitField.UNIT_GOODS_AND_CTR_WT_KG_VERFIED_GROSS);
    return wt == null ? null : Double.valueOf(wt.doubleValue());
  }

  public String getContainerargoVGMEntity() {
    return getString(UnitField.UNIT_VGM_ENTITY);
  }

  public String getContainerargoVGMVerifiedDate() {
    // The verified date is returned through toString in whatever form the field holds, not as a
    // Date.
    return getString(UnitField.UNIT_VGM_VERIFIED_DATE);
  }

  public String getContainerargoSealNbr1() {
    return getString(UnitField.UNIT_SEAL_NBR1);
  }

  public String getContainerargoSealNbr2() {
    return getString(UnitField.UNIT_SEAL_NBR2);
  }

  public String getContainerargoStow1() {
    return getString(UnitField.UNIT_SPECIAL_STOW_ID);
  }

  public String getContainerargoStow2() {
    return getString(UnitField.UNIT_SPECIAL_STOW_ID2);
  }

  public String getContainerargoStow3() {
    return getString(UnitField.UNIT_SPECIAL_STOW_ID3);
  }

  public String getContainerargoRemarks() {
    return getString(UnitField.UNIT_REMARK);
  }

  public String getContainerargoGroup() {
    return getString(UnitField.UNIT_GROUP_ID);
  }

  public Long getContainerargoOverdimensionTop() {
    // Each overdimension value is rounded by getLong; for example 10.5 becomes 11 and 10.4 becomes
    // 10.
    return getLong(UnitField.UNIT_OOG_TOP_CM);
  }

  public Long getContainerargoOverdimensionRight() {
    return getLong(UnitField.UNIT_OOG_RIGHT_CM);
  }

  public Long getContainerargoOverdimensionLeft() {
    return getLong(UnitField.UNIT_OOG_LEFT_CM);
  }

  public Long getContainerargoOverdimensionFront() {
    return getLong(UnitField.UNIT_OOG_FRONT_CM);
  }

  public Long getContainerargoOverdimensionBack() {
    return getLong(UnitField.UNIT_OOG_BACK_CM);
  }

  // ---------------- goods and reefer

  /** The id the screen resolves from the commodity gkey, or the commodity id given directly. */
  public String getContainerargoCommodity() {
    // Prefers UNIT_CMDY_ID and falls back to UNIT_CMDTY only when the first is absent or null; if
    // both hold values, UNIT_CMDTY is ignored.
    String id = getString(UnitField.UNIT_CMDY_ID);
    return id != null ? id : getString(UnitField.UNIT_CMDTY);
  }

  public String getContainerargoCommodityDescription() {
    // Each description or short-name call looks the commodity up again by id, and gives null when
    // no id is posted or nothing is found.
    Commodity cmdy = getCommodity();
    return cmdy == null ? null : cmdy.getCmdyDescription();
  }

  public String getContainerargoCommodityShortName() {
    Commodity cmdy = getCommodity();
    return cmdy == null ? null : cmdy.getCmdyShortName();
  }

  public String getContainerargoDestination() {
    return getString(UnitField.UNIT_GDS_DESTINATION);
  }

  public String getContainerargoReeferTempAsString() {
    // The same required-temperature field is returned here as text and below as a Float; the text
    // keeps the value's own toString form, while the Float is narrowed.
    return getString(UnitField.UNIT_GDS_RFREQ_TEMP_REQUIRED_C);
  }

  public Float getContainerargoReeferTemp() {
    return getFloat(UnitField.UNIT_GDS_RFREQ_TEMP_REQUIRED_C);
  }

  public Float getContainerargoUpperReeferTemp() {
    return getFloat(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C);
  }

  public Float getContainerargoLowerReeferTemp() {
    return getFloat(UnitField.UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C);
  }

  public String getContainerargoReeferVentPct() {
    // The vent setting is returned as text, while its unit below is an enum key.
    return getString(UnitField.UNIT_GDS_RFREQ_VENT_REQUIRED);
  }

  public String getContainerargoReeferVentUnitAsString() {
    return getKey(UnitField.UNIT_GDS_RFREQ_VENT_UNIT);
  }

  /** Hazards, bundles and accessories are not entered on the stowplan screen. */
  public ValueHolder[] getContainerargoHazItemsVao() {
    return null;
  }

  public String[] getContainerargoHazards() {
    return null;
  }

  public String[] getContainerargoBundles() {
    return null;
  }

  public String getContainerargoAccessoryId() {
    return null;
  }

  public String getContainerargoAcryEqtypId() {
    return null;
  }

  public String getContainerargoAcryTypeId() {
    return null;
  }

  public String getContainerargoAcryDescription() {
    return null;
  }

  // ---------------- routing: ports are routing point ids, their codes come from the point

  public String getContainerargoLoadPort() {
    // Port and port id getters return the same routing point id string; only the code getters
    // resolve the point.
    return getString(UnitField.UNIT_POL_ID);
  }

  public String getContainerargoLoadPortId() {
    return getString(UnitField.UNIT_POL_ID);
  }

  public String getContainerargoLoadPortScheduleKCode() {
    return getScheduleKCode(UnitField.UNIT_POL_ID);
  }

  public String getContainerargoLoadPortScheduleDCode() {
    return getScheduleDCode(UnitField.UNIT_POL_ID);
  }

  public String getContainerargoLoadPortSplcCode() {
    return getSplcCode(UnitField.UNIT_POL_ID);
  }

  public String getContainerargoOriginalLoadPort() {
    return getString(UnitField.UNIT_OPL_ID);
  }

  public String getContainerargoOriginalLoadPortId() {
    return getString(UnitField.UNIT_OPL_ID);
  }

  public String getContainerargoOriginalLoadPortScheduleKCode() {
    return getScheduleKCode(UnitField.UNIT_OPL_ID);
  }

  public String getContainerargoOriginalLoadPortScheduleDCode() {
    return getScheduleDCode(UnitField.UNIT_OPL_ID);
  }

  public String getContainerargoOriginalLoadPortSplcCode() {
    return getSplcCode(UnitField.UNIT_OPL_ID);
  }

  public String getContainerargoDischargePort() {
    return getString(UnitField.UNIT_POD_ID);
  }

  public String getContainerargoDischargePort1Id() {
    return getString(UnitField.UNIT_POD_ID);
  }

  public String getContainerargoDischargePort1ScheduleKCode() {
    return getScheduleKCode(UnitField.UNIT_POD_ID);
  }

  public String getContainerargoDischargePort1ScheduleDCode() {
    return getScheduleDCode(UnitField.UNIT_POD_ID);
  }

  public String getContainerargoDischargePort1SplcCode() {
    return getSplcCode(UnitField.UNIT_POD_ID);
  }

  public String getContainerargoDischargePort2() {
    return getString(UnitField.UNIT_POD2_ID);
  }

  public String getContainerargoDischargePort2Id() {
    return getString(UnitField.UNIT_POD2_ID);
  }

  public String getContainerargoDischargePort2ScheduleKCode() {
    return getScheduleKCode(UnitField.UNIT_POD2_ID);
  }

  public String getContainerargoDischargePort2ScheduleDCode() {
    return getScheduleDCode(UnitField.UNIT_POD2_ID);
  }

  public String getContainerargoDischargePort2SplcCode() {
    return getSplcCode(UnitField.UNIT_POD2_ID);
  }

  public String getContainerargoOpdPort1UnLoc() {
    // Only the optional discharge ports expose the point's unloc and place name; the load,
    // original load and discharge ports offer ids and codes only.
    return getUnLoc(UnitField.UNIT_OPT1_ID);
  }

  public String getContainerargoOptionalDischargePort1Id() {
    return getString(UnitField.UNIT_OPT1_ID);
  }

  public String getContainerargoOptionalDischargePort1ScheduleKCode() {
    return getScheduleKCode(UnitField.UNIT_OPT1_ID);
  }

  public String getContainerargoOptionalDischargePort1ScheduleDCode() {
    return getScheduleDCode(UnitField.UNIT_OPT1_ID);
  }

  public String getContainerargoOptionalDischargePort1SplcCode() {
    return getSplcCode(UnitField.UNIT_OPT1_ID);
  }

  public String getContainerargoOptionalDischargePort1Name() {
    return getPlaceName(UnitField.UNIT_OPT1_ID);
  }

  public String getContainerargoOpdPort2UnLoc() {
    return getUnLoc(UnitField.UNIT_OPT2_ID);
  }

  public String getContainerargoOptionalDischargePort2Id() {
    return getString(UnitField.UNIT_OPT2_ID);
  }

  public String getContainerargoOptionalDischargePort2ScheduleKCode() {
    return getScheduleKCode(UnitField.UNIT_OPT2_ID);
  }

  public String getContainerargoOptionalDischargePort2ScheduleDCode() {
    return getScheduleDCode(UnitField.UNIT_OPT2_ID);
  }

  public String getContainerargoOptionalDischargePort2SplcCode() {
    return getSplcCode(UnitField.UNIT_OPT2_ID);
  }

  public String getContainerargoOptionalDischargePort2Name() {
    return getPlaceName(UnitField.UNIT_OPT2_ID);
  }

  public String getContainerargoOpdPort3UnLoc() {
    return getUnLoc(UnitField.UNIT_OPT3_ID);
  }

  public String getContainerargoOptionalDischargePort3Id() {
    return getString(UnitField.UNIT_OPT3_ID);
  }

  public String getContainerargoOptionalDischargePort3ScheduleKCode() {
    return getScheduleKCode(UnitField.UNIT_OPT3_ID);
  }

  public String getContainerargoOptionalDischargePort3ScheduleDCode() {
    return getScheduleDCode(UnitField.UNIT_OPT3_ID);
  }

  public String getContainerargoOptionalDischargePort3SplcCode() {
    return getSplcCode(UnitField.UNIT_OPT3_ID);
  }

  public String getContainerargoOptionalDischargePort3Name() {
    return getPlaceName(UnitField.UNIT_OPT3_ID);
  }

  // ---------------- yard state: a unit entered on the stowplan has none yet

  public Date getContainerargoLastMoveTime() {
    return null;
  }

  public Date getContainerargoRnDTime() {
    return null;
  }

  public Date getContainerargoYardInTime() {
    return null;
  }

  public Date getContainerargoYardOutTime() {
    return null;
  }

  public Date getContainerargoAppointmentTime() {
    return null;
  }

  public Date getContainerargoInventoryTime() {
    return null;
  }

  public String getContainerargoChassis() {
    return null;
  }

  public String getContainerargoTransId() {
    return null;
  }

  public Boolean getContainerargoPreferCelsiusTemp() {
    return null;
  }

  public Boolean getContainerargoDesiredOnPowerState() {
    return null;
  }

  public Boolean getContainerargoLiveReefer() {
    return null;
  }

  public Boolean getContainerargoChanged() {
    return null;
  }

  public Boolean getContainerargoUnVerified() {
    return null;
  }

  public Boolean getContainerargoOnPower() {
    return null;
  }

  public Boolean getContainerargoWasDelivered() {
    return null;
  }

  public Boolean getContainerargoTransferableRelease() {
    return null;
  }

  public Boolean getContainerargoValidateReleaseGroup() {
    return null;
  }

  public Boolean getContainerargoWheeledCare() {
    return null;
  }

  public Boolean getContainerargoMustPlanToWheels() {
    return null;
  }

  public Boolean getContainerargoAddSlaveHeights() {
    return null;
  }

  public Boolean getContainerargoAddSlaveWeights() {
    return null;
  }

  public Boolean getContainerargoVerifiedLoadList() {
    return null;
  }

  public Boolean getContainerargoRailRASPriorityContainer() {
    return null;
  }

  public Boolean getContainerargoStop() {
    return null;
  }

  public Character getContainerargoQArrive() {
    return null;
  }

  public Character getContainerargoQDepart() {
    return null;
  }

  public Character getContainerargoQCategory() {
    return null;
  }

  public Character getContainerargoQStatus() {
    return null;
  }

  public Character getContainerargoQHazStowReq() {
    return null;
  }

  public Character getContainerargoQEquipmentType() {
    return null;
  }
}
