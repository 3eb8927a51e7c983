package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.DrayStatusEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.ExamEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ScopeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.Commodity;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.MnrStatus;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.util.UnlinkContext;
import com.talbero.argo.util.FieldChangeTracker;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitManager;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.GrossWeightSourceEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.business.atoms.UnitVisitStateEnum;
import com.talbero.xpscache.business.atoms.EquipBasicLengthEnum;

import com.talbero.argo.business.api.IImpediment;
import com.talbero.argo.business.atoms.EquipIsoGroupEnum;
import com.talbero.argo.business.reference.Chassis;
import com.talbero.framework.business.atoms.PredicateVerbEnum;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.imdg.Hazards;
import com.talbero.services.business.rules.ServiceRule;
import org.apache.commons.lang.StringUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A unit: a container, chassis, accessory or break-bulk item as it is handled in the complex, with
 * its facility visits, routing and goods. Units that travel together (a container on a chassis,
 * bundled flat racks, accessories) share a UnitCombo; an attached unit points at the unit it is
 * attached to through unitRelatedUnit, and a unit mounted on a chassis points at that chassis unit
 * through unitCarriageUnit as well.
 */
public class Unit extends UnitHbr implements Serviceable, LogicalEntity, IArchiveable {

  /** The visit states of a unit that is still in play. */
  public static final List<UnitVisitStateEnum> LIVE_STATES =
      Collections.unmodifiableList(Arrays.asList(UnitVisitStateEnum.ACTIVE, UnitVisitStateEnum.ADVISED));

  private transient boolean _isNewlyCreatedUnit;
  /** The unit of work (session) that made the unit: the unit is newly created within that one only. */
  private transient Object _newlyCreatedIn;
  private transient String _eventNotes;
  private transient FieldChangeTracker _tracker;
  private transient boolean _changeIsFromUi;

  public Unit() {
    setUeUnit(this);
  }

  //--------------------------------------------------------------------------------------------
  // creation and lookup
  //--------------------------------------------------------------------------------------------

  public static Unit hydrate(Serializable inGkey) {
    return inGkey == null ? null : (Unit) HibernateApi.getInstance().load(Unit.class, inGkey);
  }

  private static Unit createUnit(String inId, Complex inComplex, CarrierVisit inDeclaredIbCv, CarrierVisit inDeclaredObCv) {
    Unit unit = new Unit();
    unit.setUnitId(inId);
    unit.setUnitComplex(inComplex);
    unit.setUnitDeclaredIbCv(inDeclaredIbCv);
    unit.setUnitVisitState(UnitVisitStateEnum.ADVISED);
    unit.setUnitCategory(UnitCategoryEnum.STORAGE);
    unit.setUnitFreightKind(FreightKindEnum.MTY);
    unit.setUnitRequiresPower(false);
    unit.setUnitIsPowered(false);
    unit.setUnitWantPowered(false);
    unit.setUeEqRole(EqUnitRoleEnum.PRIMARY);
    unit.setUnitCreateTime(new Date());
    unit.setUnitTimeLastStateChange(unit.getUnitCreateTime());
    unit.setUnitUfvSet(new HashSet());
    unit.setUnitReeferRecordSet(new HashSet());
    Routing routing = Routing.createEmptyRouting();
    routing.setRtgDeclaredCv(inDeclaredObCv);
    unit.setUnitRouting(routing);
    unit.ensureGoods();
    unit._isNewlyCreatedUnit = true;
    unit._newlyCreatedIn = HibernateApi.getInstance().getCurrentSession();
    return unit;
  }

  public static Unit createBreakbulkUnit(Complex inComplex, CarrierVisit inDeclaredIbCv, CarrierVisit inDeclaredObCv, String inUnitId) {
    Unit unit = createUnit(inUnitId, inComplex, inDeclaredIbCv, inDeclaredObCv);
    unit.setUnitFreightKind(FreightKindEnum.BBK);
    HibernateApi.getInstance().save(unit);
    return unit;
  }

  public static Unit createContainerizedUnit(String inCreateNote, Complex inComplex, CarrierVisit inDeclaredIbCv, CarrierVisit inDeclaredObCv,
                                             Equipment inEquipment, ScopedBizUnit inLineOperator) {
    return createContainerizedUnit(inCreateNote, inComplex, inDeclaredIbCv, inDeclaredObCv, inEquipment, inLineOperator, null, null, null, null);
  }

  /**
   * A unit of the equipment, with the equipment's id, weighing its tare, and the equipment's state in the current operator, whose
   * equipment operator becomes the unit's line; its UNIT_CREATE is recorded with the note, which tells who made it.
   */
  public static Unit createContainerizedUnit(String inCreateNote, Complex inComplex, CarrierVisit inDeclaredIbCv, CarrierVisit inDeclaredObCv,
                                             Equipment inEquipment, ScopedBizUnit inLineOperator, ScopedBizUnit inAgent1,
                                             ScopedBizUnit inAgent2, ScopedBizUnit inEqOperator, UnitCategoryEnum inCategory) {
    Unit unit = createUnit(inEquipment == null ? null : inEquipment.getEqIdFull(), inComplex, inDeclaredIbCv, inDeclaredObCv);
    unit.setUeEquipment(inEquipment);
    unit.setUnitWeightToTareWeight();
    ScopedBizUnit lineOperator = inLineOperator != null ? inLineOperator : inEqOperator;
    if (inEquipment != null) {
      unit.setUeEquipmentState(EquipmentState.upgradeEqOperator(inEquipment, lineOperator, ContextHelper.getThreadDataSource()));
    }
    unit.setUeAttachTime(new Date());
    unit.setUnitLineOperator(lineOperator);
    unit.setUnitAgent1(inAgent1);
    unit.setUnitAgent2(inAgent2);
    if (inCategory != null) {
      unit.setUnitCategory(inCategory);
    }
    HibernateApi.getInstance().save(unit);
    unit.recordUnitEvent(EventEnum.UNIT_CREATE, null, inCreateNote);
    return unit;
  }

  public static Unit createContainerizedUnit(String inCreateNote, Complex inComplex, CarrierVisit inDeclaredIbCv, CarrierVisit inDeclaredObCv,
                                             Equipment inEquipment, ScopedBizUnit inLineOperator, ScopedBizUnit inShipper,
                                             ScopedBizUnit inTruckingCompany) {
    return createContainerizedUnit(inCreateNote, inComplex, inDeclaredIbCv, inDeclaredObCv, inEquipment, inLineOperator, inShipper, inTruckingCompany,
        null);
  }

  /** A unit of the equipment whose goods are the shipper's, trucked by the company, with the agent as its first agent. */
  public static Unit createContainerizedUnit(String inCreateNote, Complex inComplex, CarrierVisit inDeclaredIbCv, CarrierVisit inDeclaredObCv,
                                             Equipment inEquipment, ScopedBizUnit inLineOperator, ScopedBizUnit inShipper,
                                             ScopedBizUnit inTruckingCompany, ScopedBizUnit inAgent) {
    Unit unit = createContainerizedUnit(inCreateNote, inComplex, inDeclaredIbCv, inDeclaredObCv, inEquipment, inLineOperator, inAgent, null, null, null);
    if (inShipper != null) {
      unit.ensureGoods().setGdsShipperBzu(inShipper);
    }
    if (inTruckingCompany != null && unit.getUnitRouting() != null) {
      unit.getUnitRouting().setRtgTruckingCompany(inTruckingCompany);
    }
    return unit;
  }

  /**
   * The time the equipment last arrived in the complex: the newest time-in of a visit of a unit
   * carrying that equipment.
   */
  public static Date getMostRecentArrivalTime(Complex inComplex, Equipment inEquipment) {
    DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
        .addDqPredicate(PredicateFactory.eq(field("ufvUnit.ueEquipment"), inEquipment))
        .addDqPredicate(PredicateFactory.eq(field("ufvUnit.unitComplex"), inComplex));
    Date newest = null;
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      Date in = ((UnitFacilityVisit) o).getUfvTimeIn();
      if (in != null && (newest == null || in.after(newest))) {
        newest = in;
      }
    }
    return newest;
  }

  static MetafieldId field(String inPath) {
    return MetafieldIdFactory.valueOf(inPath);
  }

  public boolean isNewlyCreatedUnit() {
    return _isNewlyCreatedUnit && _newlyCreatedIn != null && _newlyCreatedIn == HibernateApi.getInstance().getCurrentSession();
  }

  public Unit thisUnit() {
    return this;
  }

  //--------------------------------------------------------------------------------------------
  // identity, scope, services
  //--------------------------------------------------------------------------------------------

  @Override
  public Serializable getPrimaryKey() {
    return getUnitGkey();
  }

  @Override
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getUnitGkey();
    return id != null && inObject instanceof Unit && id.equals(((Unit) inObject).getUnitGkey());
  }

  @Override
  public int hashCode() {
    Object id = getUnitGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  /** A unit fills its own equipment role, so its ue key is its unit key. */
  @Override
  public Long getUeGkey() {
    return getUnitGkey();
  }

  public String getHumanReadableKey() {
    return getUnitId();
  }

  public LogicalEntityEnum getLogicalEntityType() {
    return LogicalEntityEnum.UNIT;
  }

  public MetafieldId getScopeFieldId() {
    return field("unitComplex");
  }

  public ScopeEnum getScopeLevel() {
    return ScopeEnum.COMPLEX;
  }

  public Long getLocGkey() {
    return getUnitGkey();
  }

  public Long getUnitPayloadTableKey() {
    return getUnitGkey();
  }

  public Long getUnitPlacardsTableKey() {
    return getUnitGkey();
  }

  public Long getUnitReeferRecordTableKey() {
    return getUnitGkey();
  }

  public Long getRtgEtd() {
    return getUnitGkey();
  }

  public Class getArchiveClass() {
    return ArchiveUnit.class;
  }

  public boolean doArchive() {
    return true;
  }

  public Object getFieldValue(String inFieldId) {
    return getFieldValue(field(inFieldId));
  }

  public void setFieldValue(String inFieldId, Object inValue) {
    setFieldValue(field(inFieldId), inValue);
  }

  public Facility getLocFacility() {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    return ufv == null ? null : ufv.getUfvFacility();
  }

  public IEvent recordUnitEvent(IEventType inEventType, FieldChanges inChanges, String inNote) {
    return recordEvent(inEventType, inChanges, inNote, null);
  }

  public IEvent recordUnitEvent(IEventType inEventType, FieldChanges inChanges, String inNote, Date inTime) {
    return recordEvent(inEventType, inChanges, inNote, inTime);
  }

  /** The unit equipment of this unit or a unit linked to it that carries the equipment of the id. */
  public UnitEquipment getUnitEquipment(String inEqId) {
    for (Unit u : ensureUnitSet()) {
      if (u.getUeEquipment() != null && inEqId.equals(u.getUeEquipment().getEqIdFull())) {
        return u;
      }
    }
    return null;
  }

  public String getEventNotes() {
    return _eventNotes;
  }

  private void recordLinkEvent(EventEnum inEvent, Unit inOther, String inNotes, Date inTime) {
    _eventNotes = inNotes != null ? inNotes : inOther == null ? null : inOther.getUnitId();
    recordUnitEvent(inEvent, null, _eventNotes, inTime);
  }

  /**
   * Records a pre-pay event of this unit under the unit's active visit, so its charges reach the
   * visit's storage calculation.
   */
  public void extactPrePayEvent(IEvent inEvent) {
    if (inEvent != null && getUnitActiveUfv() != null) {
      UnitEventExtractManager.createPrePayEvent(getUnitActiveUfv(), inEvent);
    }
  }

  public FieldChangeTracker createFieldChangeTracker() {
    return new FieldChangeTracker(this);
  }

  public void startTrackingFieldChanges() {
    _tracker = createFieldChangeTracker();
  }

  public FieldChanges endTrackingFieldChanges() {
    FieldChanges changes = _tracker == null ? new FieldChanges() : _tracker.getChanges(this);
    _tracker = null;
    return changes;
  }

  /** The VGM fields, which are left out of the changes that EDI posts record. */
  public List<MetafieldId> getFieldsToRemove() {
    return Arrays.asList(field("unitGoodsAndCtrWtKgVerfiedGross"), field("unitVgmEntity"), field("unitVgmVerifiedDate"));
  }

  public void removeVGMFieldChanges(FieldChanges inChanges, List<MetafieldId> inFields) {
    if (inChanges != null) {
      for (MetafieldId f : inFields) {
        inChanges.removeFieldChange(f);
      }
    }
  }

  public boolean stopRoutingUpdate(Long inUnitGkey) {
    return Boolean.TRUE.equals(getUnitStoppedVessel()) && inUnitGkey != null;
  }

  public boolean stopBookingRtgDetailsUpdate(Serializable inUnitGkey) {
    return stopRoutingUpdate((Long) inUnitGkey) || getUnitDepartureOrderItem() == null;
  }

  public boolean stopBookingCommodityDetailsUpdate(Long inUnitGkey) {
    return getUnitDepartureOrderItem() == null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("Unit[");
    sb.append(getUnitId()).append(':').append(getUnitEqRole()).append(':');
    if (getUnitVisitState() != null) {
      sb.append(getUnitVisitState().getKey()).append(':');
    }
    if (getUnitCategory() != null) {
      sb.append(getUnitCategory().getKey()).append(':');
    }
    if (getUnitFreightKind() != null) {
      sb.append(getUnitFreightKind().getKey()).append(':');
    }
    return sb.append(']').toString();
  }

  //--------------------------------------------------------------------------------------------
  // equipment held in the unit's own role
  //--------------------------------------------------------------------------------------------

  public Equipment getUnitEquipment() {
    return getUeEquipment();
  }

  public Equipment getPrimaryEq() {
    return getUeEquipment();
  }

  public EqUnitRoleEnum getUnitEqRole() {
    return getUeEqRole();
  }

  public EquipmentState getUnitEquipmentState() {
    return getUeEquipmentState();
  }

  public UnitEquipDamages getUnitDamages() {
    return getUeDamages();
  }

  public void setUnitDamages(UnitEquipDamages inDamages) {
    setUeDamages(inDamages);
  }

  public EqDamageSeverityEnum getUnitDamageSeverity() {
    return getUeDamageSeverity();
  }

  public EquipCondition getUnitConditionID() {
    return getUeConditionID();
  }

  public EquipGrade getUnitGradeID() {
    return getUeGradeID();
  }

  public void setUnitGradeID(EquipGrade inGrade) {
    updateGradeID(inGrade);
  }

  public MnrStatus getUnitMnrStatus() {
    return getUeMnrStatus();
  }

  public EqBaseOrderItem getUnitArrivalOrderItem() {
    return getUeArrivalOrderItem();
  }

  public EqBaseOrderItem getUnitDepartureOrderItem() {
    return getUeDepartureOrderItem();
  }

  public EqBaseOrder getDepartureOrder() {
    EqBaseOrderItem item = getUnitDepartureOrderItem();
    return item == null ? null : item.getEqboiOrder();
  }

  public Boolean getUnitIsFolded() {
    return getUeIsFolded();
  }

  public void setUnitIsFolded(Boolean inIsFolded) {
    setUeIsFolded(inIsFolded);
  }

  public String getUnitSparcsDamageCode() {
    return getUeSparcsDamageCode();
  }

  public EquipBasicLengthEnum getBasicLength() {
    Equipment eq = getPrimaryEq();
    return eq == null || eq.getEqEquipType() == null ? null : eq.getEqEquipType().getEqtypBasicLength();
  }

  public boolean isReefer() {
    Equipment eq = getPrimaryEq();
    return eq != null && eq.getEqRfrType() != null && !EquipRfrTypeEnum.NON_RFR.equals(eq.getEqRfrType());
  }

  public boolean isPrimaryEqAChassis() {
    Equipment eq = getPrimaryEq();
    return eq != null && EquipClassEnum.CHASSIS.equals(eq.getEqClass());
  }

  public boolean isInternalChassis() {
    Equipment eq = getUnitEquipment();
    return eq != null && EquipClassEnum.CHASSIS.equals(eq.getEqClass()) && eq.getEquipmentOperator() == null;
  }

  public void updateGradeID(EquipGrade inGrade) {
    setUeObsoleteGradeID(inGrade);
  }

  public UnitEquipDamages getDamages(Equipment inEq) throws BizViolation {
    UnitEquipment ue = getCurrentlyAttachedUe(inEq);
    return ue == null ? null : ue.getUeDamages();
  }

  public boolean isDamaged(Equipment inEq) {
    UnitEquipment ue = getCurrentlyAttachedUe(inEq);
    return ue != null && ue.isDamaged(EqDamageSeverityEnum.MINOR);
  }

  public void attachDamages(Equipment inEq, UnitEquipDamages inDamages) throws BizViolation {
    UnitEquipment ue = getCurrentlyAttachedUe(inEq);
    if (ue != null) {
      ue.attachDamages(inDamages);
    }
  }

  public UnitEquipDamageItem addDamageItem(Equipment inEq, EquipDamageType inType, EqComponent inComponent, EqDamageSeverityEnum inSeverity,
                                           Date inReported, Date inRepaired) throws BizViolation {
    UnitEquipment ue = getCurrentlyAttachedUe(inEq);
    return ue == null ? null : ue.addDamageItem(inType, inComponent, inSeverity, inReported, inRepaired);
  }

  public void addDamageItem(Equipment inEq, UnitEquipDamageItem inItem) throws BizViolation {
    UnitEquipment ue = getCurrentlyAttachedUe(inEq);
    if (ue != null) {
      ue.addDamageItem(inItem);
    }
  }

  /** Drops the damages of the unit's equipment when the equipment leaves and the setting says so. */
  public void clearDamagesIfSettingAllows() {
    if (getUeDamages() != null && !UnitVisitStateEnum.ACTIVE.equals(getUnitVisitState())) {
      getUeDamages().deleteAllDamageItems();
    }
  }

  //--------------------------------------------------------------------------------------------
  // combo: carriage, payloads, accessories
  //--------------------------------------------------------------------------------------------

  /** The units of this unit's combo, this unit alone when it is in none. */
  public Set<Unit> ensureUnitSet() {
    UnitCombo combo = getUnitCombo();
    if (combo == null || combo.getUcUnits() == null) {
      Set<Unit> single = new HashSet<Unit>();
      single.add(this);
      return single;
    }
    return combo.getUcUnits();
  }

  /** The units of the combo that are still attached and live. */
  private List<Unit> comboUnits() {
    List<Unit> units = new ArrayList<Unit>();
    for (Unit u : ensureUnitSet()) {
      if (u != this && u.hasNotBeenDetached()) {
        units.add(u);
      }
    }
    return units;
  }

  /** This unit, whatever its role: an attached carriage, payload or accessory is its own unit's primary equipment. */
  public UnitEquipment getUnitPrimaryUe() {
    return this;
  }

  public Set getUnitUeSet() {
    return new HashSet<Unit>(ensureUnitSet());
  }

  public UnitEquipment getUnitCarriageUe() {
    return getUnitCarriageUnit();
  }

  public Unit getCarriageUnit() {
    return getUnitCarriageUnit();
  }

  public UnitEquipment getCurrentlyAttachedUe(Equipment inEq) {
    if (inEq == null) {
      return null;
    }
    for (Unit u : ensureUnitSet()) {
      if (inEq.equals(u.getUeEquipment()) && u.hasNotBeenDetached()) {
        return u;
      }
    }
    return null;
  }

  public Unit getAttachedUnit(Equipment inEq) {
    return (Unit) getCurrentlyAttachedUe(inEq);
  }

  public Unit getUeInRole(EqUnitRoleEnum inRole) {
    if (inRole.equals(getUnitEqRole())) {
      return this;
    }
    Collection<Unit> units = getAttachedUnits(inRole);
    return units.isEmpty() ? null : units.iterator().next();
  }

  /** Units attached directly to this one in the given role (a carriage carries this unit). */
  public Collection<Unit> getAttachedUnits(EqUnitRoleEnum inRole) {
    List<Unit> result = new ArrayList<Unit>();
    for (Unit u : comboUnits()) {
      if (!inRole.equals(u.getUnitEqRole())) {
        continue;
      }
      if (EqUnitRoleEnum.CARRIAGE.equals(inRole) ? u.equals(getUnitCarriageUnit()) : this.equals(u.getUnitRelatedUnit())) {
        result.add(u);
      }
    }
    return result;
  }

  public Collection<Unit> getAttachedUnits(EquipClassEnum inClass) {
    List<Unit> result = new ArrayList<Unit>();
    for (Unit u : comboUnits()) {
      if (u.getUeEquipment() != null && inClass.equals(u.getUeEquipment().getEqClass())) {
        result.add(u);
      }
    }
    return result;
  }

  public Collection<Unit> getRelatedUnits() {
    return comboUnits();
  }

  public Collection<Unit> getPayloadUnits() {
    return getAttachedUnits(EqUnitRoleEnum.PAYLOAD);
  }

  public int getPayloadCount() {
    return getPayloadUnits().size();
  }

  public int getAttachedPayloadCount() {
    return getPayloadCount();
  }

  public boolean hasNoneInPayloadRole() {
    return getPayloadUnits().isEmpty();
  }

  public boolean hasOneUnitInPayloadRole() {
    return getPayloadUnits().size() == 1;
  }

  public boolean isUnitBundled() {
    return !getPayloadUnits().isEmpty() || EqUnitRoleEnum.PAYLOAD.equals(getUnitEqRole());
  }

  public Boolean getUnitIsBundle() {
    return !getPayloadUnits().isEmpty();
  }

  public Boolean getUnitHasPayloadEquipment() {
    return !getPayloadUnits().isEmpty();
  }

  public boolean hasBeenUnbundled() {
    for (Unit u : ensureUnitSet()) {
      if (EqUnitRoleEnum.PAYLOAD.equals(u.getUnitEqRole()) && !u.hasNotBeenDetached()) {
        return true;
      }
    }
    return false;
  }

  public Collection<Unit> getAccessoryUnits() {
    return getAttachedUnits(EqUnitRoleEnum.ACCESSORY);
  }

  public int getAccessoryCount() {
    return getAccessoryUnits().size();
  }

  public Unit getAccessoryOnCtr() {
    Collection<Unit> units = getAccessoryUnits();
    return units.isEmpty() ? null : units.iterator().next();
  }

  private Unit chassisUnit() {
    return isPrimaryEqAChassis() || EqUnitRoleEnum.CARRIAGE.equals(getUnitEqRole()) ? this : getUnitCarriageUnit();
  }

  public Collection<Unit> getAccessoryOnChsUnits() {
    Unit chs = chassisUnit();
    return chs == null ? new ArrayList<Unit>() : chs.getAttachedUnits(EqUnitRoleEnum.ACCESSORY_ON_CHS);
  }

  public int getAccessoryOnChsCount() {
    return getAccessoryOnChsUnits().size();
  }

  public Unit getAccessoryOnChs() {
    Collection<Unit> units = getAccessoryOnChsUnits();
    return units.isEmpty() ? null : units.iterator().next();
  }

  /** The containers carried by this chassis unit. */
  public Collection<Unit> getCtrUnits() {
    List<Unit> result = new ArrayList<Unit>();
    for (Unit u : comboUnits()) {
      if (this.equals(u.getUnitCarriageUnit())) {
        result.add(u);
      }
    }
    return result;
  }

  public int getCtrCount() {
    return getCtrUnits().size();
  }

  public Set<Equipment> getUnitAccessories() {
    Set<Equipment> result = new HashSet<Equipment>();
    for (Unit u : getAccessoryUnits()) {
      result.add(u.getUeEquipment());
    }
    for (Unit u : getAccessoryOnChsUnits()) {
      result.add(u.getUeEquipment());
    }
    return result;
  }

  private static String joinIds(Collection<Unit> inUnits) {
    StringBuilder sb = new StringBuilder();
    for (Unit u : inUnits) {
      if (u.getUeEquipment() != null) {
        if (sb.length() > 0) {
          sb.append(", ");
        }
        sb.append(u.getUeEquipment().getEqIdFull());
      }
    }
    return sb.length() == 0 ? null : sb.toString();
  }

  public String getUnitAcryEquipIds() {
    return joinIds(getAccessoryUnits());
  }

  public String getUnitCurrentlyAttachedEquipIds() {
    return joinIds(comboUnits());
  }

  public String getUnitAttachedEquipIds() {
    return getUnitCurrentlyAttachedEquipIds();
  }

  public boolean hasAnyAttachedUe() {
    return !comboUnits().isEmpty();
  }

  private Set<EquipmentState> statesOf(Collection<Unit> inUnits) {
    Set<EquipmentState> result = new HashSet<EquipmentState>();
    for (Unit u : inUnits) {
      if (u.getUeEquipmentState() != null) {
        result.add(u.getUeEquipmentState());
      }
    }
    return result;
  }

  public Set<EquipmentState> getUnitAccEquipmentStates() {
    Set<EquipmentState> result = statesOf(getAccessoryUnits());
    result.addAll(statesOf(getAccessoryOnChsUnits()));
    return result;
  }

  public Set<EquipmentState> getUnitChsEquipmentStates() {
    Unit chs = chassisUnit();
    return chs == null ? new HashSet<EquipmentState>() : statesOf(Collections.singleton(chs));
  }

  public Set<EquipmentState> getUnitCtrEquipmentStates() {
    List<Unit> ctrs = new ArrayList<Unit>();
    for (Unit u : ensureUnitSet()) {
      if (u.getUeEquipment() != null && EquipClassEnum.CONTAINER.equals(u.getUeEquipment().getEqClass()) && u.hasNotBeenDetached()) {
        ctrs.add(u);
      }
    }
    return statesOf(ctrs);
  }

  private UnitEquipment firstAccessory(Collection<Unit> inUnits) {
    return inUnits.isEmpty() ? null : inUnits.iterator().next();
  }

  public String getUnitAcryId() {
    UnitEquipment ue = firstAccessory(getAccessoryUnits());
    return ue == null || ue.getUeEquipment() == null ? null : ue.getUeEquipment().getEqIdFull();
  }

  /** The damages of the unit's accessory (its genset), as value holders; null when it has none. */
  public ValueHolder[] getAccessoryDamagesVao() {
    UnitEquipment ue = firstAccessory(getAccessoryUnits());
    return ue == null ? null : ue.getUeDamageVao();
  }

  /** Makes the damages those of the unit's accessory (the genset damages of an inspection), when it has one. */
  public void setAccessoryDamagesVao(ValueHolder[] inVao) {
    UnitEquipment ue = firstAccessory(getAccessoryUnits());
    if (ue != null) {
      ue.setUnitDamageVao(inVao);
    }
  }

  /** Attaches the accessory of the id in place of the one the unit has, as the unit manager updates a container's genset. */
  public void setUnitAcryId(String inAcryId) throws BizViolation {
    ((UnitManager) Roastery.getBean("unitManager")).updateContainerGenset(this, inAcryId);
  }

  /** Applies the changes, the accessory id first, so that the accessory damages among them are those of the accessory it names. */
  @Override
  public void applyFieldChanges(FieldChanges inChanges) {
    FieldChange acryId = inChanges.getFieldChange(InventoryBizMetafield.UNIT_ACRY_ID);
    if (acryId != null) {
      setFieldValue(InventoryBizMetafield.UNIT_ACRY_ID, acryId.getNewValue());
    }
    super.applyFieldChanges(inChanges);
  }

  public String getUnitChsAcryId() {
    UnitEquipment ue = getAccessoryOnChs();
    return ue == null || ue.getUeEquipment() == null ? null : ue.getUeEquipment().getEqIdFull();
  }

  public Object getUnitAcryEqtypeId() {
    UnitEquipment ue = firstAccessory(getAccessoryUnits());
    return ue == null || ue.getUeEquipment() == null || ue.getUeEquipment().getEqEquipType() == null ? null : ue.getUeEquipment().getEqEquipType().getEqtypId();
  }

  public Object getUnitChsAcryEqtypeId() {
    UnitEquipment ue = getAccessoryOnChs();
    return ue == null || ue.getUeEquipment() == null || ue.getUeEquipment().getEqEquipType() == null ? null : ue.getUeEquipment().getEqEquipType().getEqtypId();
  }

  public Object getUnitAcryType() {
    UnitEquipment ue = firstAccessory(getAccessoryUnits());
    return ue == null || ue.getUeEquipment() == null || ue.getUeEquipment().getEqEquipType() == null ? null : ue.getUeEquipment().getEqEquipType().getEqtypIsoGroup();
  }

  public Object getUnitChassisAcryType() {
    UnitEquipment ue = getAccessoryOnChs();
    return ue == null || ue.getUeEquipment() == null || ue.getUeEquipment().getEqEquipType() == null ? null : ue.getUeEquipment().getEqEquipType().getEqtypIsoGroup();
  }

  public String getUnitAcryDescription() {
    UnitEquipment ue = firstAccessory(getAccessoryUnits());
    return ue == null || ue.getUeEquipment() == null || ue.getUeEquipment().getEqEquipType() == null ? null : ue.getUeEquipment().getEqEquipType().getEqtypDescription();
  }

  public String getUnitChassisAcryDescription() {
    UnitEquipment ue = getAccessoryOnChs();
    return ue == null || ue.getUeEquipment() == null || ue.getUeEquipment().getEqEquipType() == null ? null : ue.getUeEquipment().getEqEquipType().getEqtypDescription();
  }

  public Collection<Unit> getUnitsToDetachFrom() {
    List<Unit> result = new ArrayList<Unit>();
    if (getUnitRelatedUnit() != null && getUnitRelatedUnit() != this) {
      result.add(getUnitRelatedUnit());
    }
    if (getUnitCarriageUnit() != null && !result.contains(getUnitCarriageUnit())) {
      result.add(getUnitCarriageUnit());
    }
    return result;
  }

  /** Applies the update to each unit of this unit's combo, this one included. */
  public void applyUpdateOnUnitCombo(AbstractUnitUpdate inUpdate) throws BizViolation {
    for (Unit u : new ArrayList<Unit>(ensureUnitSet())) {
      inUpdate.apply(u);
    }
  }

  /** Copies this unit's routing onto each of its payload units. */
  public void applyMasterRoutingOnPayloadUnits() {
    for (Unit payload : getPayloadUnits()) {
      payload.setUnitRouting(getCopyOfRouting());
    }
  }

  /**
   * Finds the live unit carrying the equipment in this unit's complex, or creates one that shares
   * this unit's itinerary.
   */
  private Unit findOrCreateUnitFor(Equipment inEq) throws BizViolation {
    Unit found = findUnitFor(inEq);
    if (found != null) {
      return found;
    }
    Unit unit = createContainerizedUnit(null, getUnitComplex(), getUnitDeclaredIbCv(), getUnitRouting() == null ? null : getUnitRouting().getRtgDeclaredCv(),
        inEq, getUnitLineOperator());
    unit.setUnitVisitState(getUnitVisitState());
    unit.setUnitCategory(getUnitCategory());
    cloneUfvs(unit);
    return unit;
  }

  /** The live unit carrying the equipment in this unit's complex, none when there is none. */
  private Unit findUnitFor(Equipment inEq) {
    DomainQuery dq = QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(field("ueEquipment"), inEq))
        .addDqPredicate(PredicateFactory.in(field("unitVisitState"), LIVE_STATES.toArray()));
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      Unit u = (Unit) o;
      if (u != this && (getUnitComplex() == null || getUnitComplex().equals(u.getUnitComplex()))) {
        return u;
      }
    }
    return null;
  }

  private void joinCombo(Unit inOther) {
    UnitCombo combo = getUnitCombo();
    if (combo == null) {
      combo = inOther.getUnitCombo() != null ? inOther.getUnitCombo() : UnitCombo.create();
      combo.addUnit(this);
      setUnitCombo(combo);
    }
    if (inOther.getUnitCombo() != null && inOther.getUnitCombo() != combo) {
      for (Unit u : new ArrayList<Unit>(inOther.ensureUnitSet())) {
        combo.addUnit(u);
        u.setUnitCombo(combo);
      }
    }
    combo.addUnit(inOther);
    inOther.setUnitCombo(combo);
  }

  public Unit attachEquipment(Equipment inEq, EqUnitRoleEnum inRole, boolean inSwipe) throws BizViolation {
    return attachEquipment(inEq, inRole, inSwipe, true, true, false, null);
  }

  public Unit attachEquipment(Equipment inEq, EqUnitRoleEnum inRole, Boolean inSwipe) throws BizViolation {
    return attachEquipment(inEq, inRole, Boolean.TRUE.equals(inSwipe));
  }

  public Unit attachEquipment(Equipment inEq, EqUnitRoleEnum inRole, boolean inSwipe, boolean inStrictlyValidated, boolean inRecordEvent)
      throws BizViolation {
    return attachEquipment(inEq, inRole, inSwipe, inStrictlyValidated, inRecordEvent, false, null);
  }

  public Unit attachEquipment(Equipment inEq, EqUnitRoleEnum inRole, boolean inSwipe, boolean inStrictlyValidated, boolean inRecordEvent,
                              boolean inMultipleAllowed) throws BizViolation {
    return attachEquipment(inEq, inRole, inSwipe, inStrictlyValidated, inRecordEvent, inMultipleAllowed, null);
  }

  /**
   * Attaches the equipment to this unit in the role: the unit that carries the equipment (found or
   * created) joins this unit's combo, its unit equipment then belonging to the unit it is attached
   * to (until it is detached). A carriage carries this unit; a payload, accessory or
   * accessory on chassis is attached to this unit (to its chassis for the latter) and takes that unit's position with no slot
   * on carriage, no move recorded. A primary role
   * makes the equipment this unit's own. With swipe, a unit already in the role is detached first. When multiple are allowed,
   * a chassis carrying other containers carries this one too (it joins the chassis's combo), else it leaves them first
   * (keeping its genset and payloads). The carriage takes this unit's position with what it carries and what rides those containers
   * (each its own copy: the containers on it keep their own slot on carriage, the rest have none).
   * An equipment already attached stays as it is; when it is this unit's carriage, the unit takes the slot on carriage given
   * (none given, null or empty as an SNX without position or a hatch clerk gives it, keeps the unit's slot).
   *
   * @return the unit that now carries the equipment
   */
  public Unit attachEquipment(Equipment inEq, EqUnitRoleEnum inRole, boolean inSwipe, boolean inStrictlyValidated, boolean inRecordEvent,
                              boolean inMultipleAllowed, String inSlotOnCarriage) throws BizViolation {
    if (inEq == null) {
      return null;
    }
    if (EqUnitRoleEnum.PRIMARY.equals(inRole)) {
      setUeEquipment(inEq);
      setUeEqRole(EqUnitRoleEnum.PRIMARY);
      setUeAttachTime(new Date());
      return this;
    }
    Unit existing = (Unit) getCurrentlyAttachedUe(inEq);
    if (existing != null && existing != this) {
      if (existing == getUnitCarriageUnit() && StringUtils.isNotEmpty(inSlotOnCarriage) && getUnitActiveUfv() != null) {
        getUnitActiveUfv().updateSlotOnCarriage(inSlotOnCarriage);
      }
      return existing;
    }
    EqUnitRoleEnum role = inRole;
    Unit master = this;
    if (EqUnitRoleEnum.ACCESSORY.equals(role) && isPrimaryEqAChassis()) {
      role = EqUnitRoleEnum.ACCESSORY_ON_CHS;
    }
    if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(role)) {
      master = chassisUnit();
      if (master == null) {
        throw BizViolation.create(InventoryPropertyKeys.UNIT_HAS_NO_CHASSIS_CANNOT_ATTACH_ACCESSORY, null, getUnitId());
      }
    }
    if (inSwipe && !EqUnitRoleEnum.PAYLOAD.equals(role)) {
      for (Unit inRoleUnit : master.getAttachedUnits(role)) {
        inRoleUnit.detach(master, "swiped", true);
      }
    }
    Unit attached = findOrCreateUnitFor(inEq);
    if (attached.getUnitRelatedUnit() != null || !(inMultipleAllowed && EqUnitRoleEnum.CARRIAGE.equals(role)) && attached.getUnitCombo() != null
        && attached.getUnitCombo() != getUnitCombo()) {
      if (EqUnitRoleEnum.CARRIAGE.equals(role) && attached.getUnitRelatedUnit() == null) {
        for (Unit u : attached.getCtrUnits()) {
          u.detach(attached, null, true);
        }
      } else {
        attached.detach();
      }
    }
    attached.setUeEqRole(role);
    attached.setUeAttachTime(new Date());
    attached.setUeDetachTime(null);
    master.joinCombo(attached);
    attached.setUeUnit(master);
    if (EqUnitRoleEnum.CARRIAGE.equals(role)) {
      setUnitCarriageUnit(attached);
      setUnitRelatedUnit(attached);
      LocPosition here = findCurrentPosition();
      if (here != null) {
        // the correction puts the chassis and the rest of the combo where this unit stands, each container keeping its slot on it
        getUnitActiveUfv().correctPosition(here, false);
      }
      if (inSlotOnCarriage != null && getUnitActiveUfv() != null) {
        getUnitActiveUfv().updateSlotOnCarriage(inSlotOnCarriage);
      }
    } else {
      attached.setUnitRelatedUnit(master);
      if (EqUnitRoleEnum.PAYLOAD.equals(role)) {
        attached.setUnitRouting(getCopyOfRouting());
      }
      if (attached.getUnitActiveUfv() != null && master.findCurrentPosition() != null) {
        attached.getUnitActiveUfv().correctPosition(UnitFacilityVisit.withoutSlotOnCarriage(master.findCurrentPosition()), false);
      }
    }
    if (inRecordEvent) {
      EventEnum event = EqUnitRoleEnum.CARRIAGE.equals(role) ? EventEnum.UNIT_CARRIAGE_MOUNT : EqUnitRoleEnum.PAYLOAD.equals(role)
          ? EventEnum.UNIT_BUNDLE_PAYLOAD_ADD : EqUnitRoleEnum.ACCESSORY.equals(role) ? EventEnum.UNIT_CTR_ACCESSORY_MOUNT : EventEnum.UNIT_CHS_ACCESSORY_MOUNT;
      attached.recordLinkEvent(event, master, null, null);
      master.recordLinkEvent(EqUnitRoleEnum.PAYLOAD.equals(role) ? EventEnum.UNIT_BUNDLE_ADD : EventEnum.UNIT_MOUNT, attached, null, null);
    }
    return attached;
  }

  public Unit attachEquipmentFromHatchClerk(String inEqId, EqUnitRoleEnum inRole, boolean inSwipe, boolean inMultipleAllowed,
                                            boolean inRecordEvent, String inSlotOnCarriage) throws BizViolation {
    return attachEquipment(Equipment.findEquipment(inEqId), inRole, inSwipe, true, inRecordEvent, inMultipleAllowed, inSlotOnCarriage);
  }

  public Unit attachEquipmentFromHatchClerk(Equipment inEq, EqUnitRoleEnum inRole, boolean inSwipe, boolean inMultipleAllowed,
                                            boolean inRecordEvent, String inSlotOnCarriage) throws BizViolation {
    return attachEquipment(inEq, inRole, inSwipe, true, inRecordEvent, inMultipleAllowed, inSlotOnCarriage);
  }

  public Unit validateLocationAndAttachEquipment(String inEqId, EqUnitRoleEnum inRole, boolean inSwipe, boolean inMultipleAllowed)
      throws BizViolation {
    return validateLocationAndAttachEquipment(inEqId, inRole, inSwipe, inMultipleAllowed, null, false);
  }

  public Unit validateLocationAndAttachEquipment(String inEqId, EqUnitRoleEnum inRole, Boolean inSwipe, Boolean inMultipleAllowed,
                                                 String inSlotOnCarriage) throws BizViolation {
    return validateLocationAndAttachEquipment(inEqId, inRole, Boolean.TRUE.equals(inSwipe), Boolean.TRUE.equals(inMultipleAllowed),
        inSlotOnCarriage, false);
  }

  /**
   * Attaches the equipment with that id. Refused, nothing changed: a payload that is not a container (as equipment not found);
   * any equipment when this unit's visit has departed; a carriage whose active unit stands at another kind of location (vessel,
   * yard, truck...) than this unit; a payload to a unit in the yard unless the payload's unit is in the yard too. When the
   * location is validated, an equipment whose live unit is at another facility than this unit is refused as well.
   */
  public Unit validateLocationAndAttachEquipment(String inEqId, EqUnitRoleEnum inRole, boolean inSwipe, boolean inMultipleAllowed,
                                                 String inSlotOnCarriage, boolean inValidateLocation) throws BizViolation {
    Equipment eq = Equipment.findEquipment(inEqId);
    if (eq == null) {
      throw BizViolation.create(InventoryPropertyKeys.ERROR_EQUIP_DOES_NOT_EXIST, null, inEqId);
    }
    if (EqUnitRoleEnum.PAYLOAD.equals(inRole) && !EquipClassEnum.CONTAINER.equals(eq.getEqClass())) {
      throw BizViolation.create(ArgoPropertyKeys.EQUIPMENT_NOT_FOUND, null, inEqId);
    }
    UnitFacilityVisit ufv = getUnitActiveUfv();
    if (ufv != null && UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvVisitState())) {
      throw BizViolation.create(InventoryPropertyKeys.UNITS__WRONG_UNIT_STATE, null, getUnitId(), UnitVisitStateEnum.DEPARTED);
    }
    Unit found = findUnitFor(eq);
    UnitFacilityVisit otherUfv = found == null ? null : found.getUnitActiveUfvNowActive();
    LocPosition otherPos = otherUfv == null ? null : otherUfv.getUfvLastKnownPosition();
    LocPosition here = findCurrentPosition();
    if (EqUnitRoleEnum.CARRIAGE.equals(inRole) && otherPos != null && here != null && !otherPos.getPosLocType().equals(here.getPosLocType())) {
      throw BizViolation.create(InventoryPropertyKeys.CANNOT_ATTACH_POS_LOC_TYPE_INVALID, null, inEqId, otherPos.getPosLocType());
    }
    if (EqUnitRoleEnum.PAYLOAD.equals(inRole) && isUnitInYard() && (otherUfv == null || !otherUfv.isTransitState(UfvTransitStateEnum.S40_YARD))) {
      throw BizViolation.create(otherUfv == null || otherUfv.isTransitStatePriorTo(UfvTransitStateEnum.S30_ECIN) ? InventoryPropertyKeys.ATTACH_UNIT_NOT_IN_YARD
          : InventoryPropertyKeys.MASTER_SLAVE_NOT_IN_SAME_TRANSIT_STATE, null, inEqId, getUnitId());
    }
    Facility otherFcy = found == null ? null : found.getLocFacility();
    if (inValidateLocation && otherFcy != null && getLocFacility() != null && !otherFcy.equals(getLocFacility())) {
      throw BizViolation.create(InventoryPropertyKeys.CANNOT_ATTACH_UNIT_NOT_IN_SAME_FACILITY_AS_MASTER_UNIT, null, inEqId, getUnitId());
    }
    return attachEquipment(eq, inRole, inSwipe, true, true, inMultipleAllowed, inSlotOnCarriage);
  }

  public Unit attachCarriage(Equipment inChassis) throws BizViolation {
    return attachCarriage(inChassis, null, true);
  }

  public Unit attachCarriage(Equipment inChassis, String inSlotOnCarriage) throws BizViolation {
    return attachCarriage(inChassis, inSlotOnCarriage, true);
  }

  public Unit attachCarriage(Equipment inChassis, String inSlotOnCarriage, boolean inSwipe) throws BizViolation {
    return attachEquipment(inChassis, EqUnitRoleEnum.CARRIAGE, inSwipe, true, true, inSlotOnCarriage != null, inSlotOnCarriage);
  }

  public Unit attachPayload(Equipment inEq) throws BizViolation {
    return attachEquipment(inEq, EqUnitRoleEnum.PAYLOAD, false);
  }

  public Unit attachAccessory(Equipment inEq) throws BizViolation {
    return attachEquipment(inEq, EqUnitRoleEnum.ACCESSORY, true);
  }

  public Unit attachAccessoryOnChassis(Equipment inEq) throws BizViolation {
    return attachEquipment(inEq, EqUnitRoleEnum.ACCESSORY_ON_CHS, true);
  }

  /** Detaches this unit from every unit it is attached to. */
  public void detach() throws BizViolation {
    for (Unit u : getUnitsToDetachFrom()) {
      detach(u, null, true);
    }
    for (Unit u : getAttachedUnitsAll()) {
      u.detach(this, null, true);
    }
  }

  List<Unit> getAttachedUnitsAll() {
    List<Unit> result = new ArrayList<Unit>();
    for (Unit u : comboUnits()) {
      if (this.equals(u.getUnitRelatedUnit()) || this.equals(u.getUnitCarriageUnit())) {
        result.add(u);
      }
    }
    return result;
  }

  public void detach(Unit inFromUnit, String inNotes) throws BizViolation {
    detach(inFromUnit, inNotes, true);
  }

  public void detach(Unit inFromUnit, String inNotes, Boolean inRecordEvent) throws BizViolation {
    detach(inFromUnit, inNotes, Boolean.TRUE.equals(inRecordEvent));
  }

  public void detach(Unit inFromUnit, String inNotes, boolean inRecordEvent) throws BizViolation {
    detach(inFromUnit, inNotes, inRecordEvent, null);
  }

  /**
   * Breaks the link between this unit and the unit it is attached to (or that is attached to it).
   * The unit in the non-primary role becomes a primary unit of its own (a chassis once it carries no other container). The
   * unit leaving the combo takes the units attached to it along: an accessory or payload leaves its unit, a container leaves
   * its chassis (and its slot on it; loaded off it, it keeps the slot for the load's move, which records it as the slot left and
   * takes it aboard without one), which keeps its accessories. Its events are recorded at the time given (a load's, which
   * leaves them), else now.
   */
  public void detach(Unit inFromUnit, String inNotes, boolean inRecordEvent, Date inTime) throws BizViolation {
    if (inFromUnit == null) {
      detach();
      return;
    }
    Unit leaving;
    EventEnum event;
    if (inFromUnit.equals(getUnitCarriageUnit())) {
      setUnitCarriageUnit(null);
      if (inFromUnit.equals(getUnitRelatedUnit())) {
        setUnitRelatedUnit(null);
      }
      leaving = this;
      event = EventEnum.UNIT_CARRIAGE_DISMOUNT;
      if (inTime == null && getUnitActiveUfv() != null) {
        getUnitActiveUfv().updateSlotOnCarriage(null);
      }
    } else if (this.equals(inFromUnit.getUnitCarriageUnit())) {
      inFromUnit.detach(this, inNotes, inRecordEvent, inTime);
      return;
    } else if (inFromUnit.equals(getUnitRelatedUnit())) {
      setUnitRelatedUnit(null);
      leaving = this;
      event = EqUnitRoleEnum.PAYLOAD.equals(getUnitEqRole()) ? EventEnum.UNIT_BUNDLE_PAYLOAD_SWIPE : EventEnum.UNIT_CTR_ACCESSORY_DISMOUNT;
    } else if (this.equals(inFromUnit.getUnitRelatedUnit())) {
      inFromUnit.detach(this, inNotes, inRecordEvent, inTime);
      return;
    } else {
      return;
    }
    Unit freed = EventEnum.UNIT_CARRIAGE_DISMOUNT.equals(event) ? inFromUnit : leaving;
    freed.setUeDetachTime(new Date());
    UnitCombo combo = leaving.getUnitCombo();
    if (combo != null) {
      List<Unit> group = leaving.getAttachedUnitsAll();
      group.add(leaving);
      UnitCombo own = group.size() < 2 ? null : UnitCombo.create();
      for (Unit u : group) {
        combo.removeUnit(u);
        u.setUnitCombo(null);
        if (own != null) {
          own.addUnit(u);
        }
      }
      if (combo.getUcUnits().size() < 2) {
        for (Unit u : new ArrayList<Unit>(combo.getUcUnits())) {
          u.setUnitCombo(null);
        }
      }
    }
    Collection<Unit> ctrs = freed.getCtrUnits();
    if (ctrs.isEmpty()) {
      freed.setUeEqRole(EqUnitRoleEnum.PRIMARY);
    }
    freed.setUeUnit(ctrs.isEmpty() ? freed : ctrs.iterator().next());
    freed.setUeDetachTime(null);
    if (inRecordEvent) {
      Unit other = freed == this ? inFromUnit : this;
      freed.recordLinkEvent(event, other, inNotes, inTime);
      other.recordLinkEvent(EventEnum.UNIT_DISMOUNT, freed, inNotes, inTime);
    }
  }

  public void detachCarriage(String inNotes) throws BizViolation {
    if (getUnitCarriageUnit() != null) {
      detach(getUnitCarriageUnit(), inNotes, true);
    }
  }

  public void detachPayload(String inEqId) throws BizViolation {
    for (Unit u : getPayloadUnits()) {
      if (u.getUeEquipment() != null && inEqId.equals(u.getUeEquipment().getEqIdFull())) {
        u.detach(this, null, true);
      }
    }
  }

  public void detachAccessoriesOnChassis(String inNotes) throws BizViolation {
    for (Unit u : getAccessoryOnChsUnits()) {
      u.detach(u.getUnitRelatedUnit(), inNotes, true);
    }
  }

  /**
   * Detaches this unit from the unit given, which must be linked to it (from all its units when none is given), and takes it out
   * of inventory: it is retired, unless it is a chassis, which stays in the yard as a unit of its own.
   */
  public void detachFromInventory(Unit inFromUnit) throws BizViolation {
    if (inFromUnit == null) {
      detach();
    } else {
      getUnitNode().detach(new UnlinkContext(inFromUnit.getUnitNode()));
    }
    if (!isPrimaryEqAChassis()) {
      makeRetired();
    }
  }

  /** Dismounts this unit from its chassis and returns the chassis unit. */
  public Unit dismount() throws BizViolation {
    Unit chs = getUnitCarriageUnit();
    if (chs != null) {
      detach(chs, null, true);
    }
    return chs;
  }

  public UnitNode getUnitNode() {
    return new UnitNode(this);
  }

  //--------------------------------------------------------------------------------------------
  // facility visits and state
  //--------------------------------------------------------------------------------------------

  public Set<UnitFacilityVisit> getUnitUfvSet() {
    Set set = super.getUnitUfvSet();
    if (set == null) {
      set = new HashSet();
      super.setUnitUfvSet(set);
    }
    return set;
  }

  /**
   * The itinerary of this unit, as the itinerary views show it: a value holder per facility visit (its facility's id and
   * place, visit state, time in and out), sorted as the archived unit's itinerary, by visit state, then by time in.
   */
  public ValueHolder[] getUnitItineraryVaa() {
    List<UnitFacilityVisit> ufvList = new ArrayList<UnitFacilityVisit>(getUnitUfvSet());
    Collections.sort(ufvList, new Comparator<UnitFacilityVisit>() {
      public int compare(UnitFacilityVisit inUfv1, UnitFacilityVisit inUfv2) {
        int byState = ArchiveUnit.getArUnitVisitStateValue(inUfv1.getUfvVisitState()) - ArchiveUnit.getArUnitVisitStateValue(inUfv2.getUfvVisitState());
        return byState != 0 ? byState : ArchiveUnit.disallowNull(inUfv1.getUfvTimeIn()).compareTo(ArchiveUnit.disallowNull(inUfv2.getUfvTimeIn()));
      }
    });
    MetafieldIdList fields = new MetafieldIdList(new MetafieldId[]{UnitField.UFV_FACILITY_ID, UnitField.UFV_FACILITY_PLACE,
        UnitField.UFV_VISIT_STATE, UnitField.UFV_TIME_IN, UnitField.UFV_TIME_OUT});
    ValueHolder[] vaoArray = new ValueHolder[ufvList.size()];
    for (int i = 0; i < vaoArray.length; i++) {
      vaoArray[i] = ufvList.get(i).getValueObject(fields);
    }
    return vaoArray;
  }

  public UnitFacilityVisit getUnitActiveUfvNowActive() {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    return ufv != null && UnitVisitStateEnum.ACTIVE.equals(ufv.getUfvVisitState()) ? ufv : null;
  }

  public boolean isActive() {
    return UnitVisitStateEnum.ACTIVE.equals(getUnitVisitState());
  }

  public boolean isLiveUnit() {
    return LIVE_STATES.contains(getUnitVisitState());
  }

  public boolean isUnitInYard() {
    UnitFacilityVisit ufv = getUnitActiveUfvNowActive();
    return ufv != null && ufv.isTransitState(UfvTransitStateEnum.S40_YARD);
  }

  void changeVisitState(UnitVisitStateEnum inState) {
    setUnitVisitState(inState);
    setUnitTimeLastStateChange(new Date());
  }

  public void makeActive() throws BizViolation {
    changeVisitState(UnitVisitStateEnum.ACTIVE);
  }

  public void makeDeparted() {
    changeVisitState(UnitVisitStateEnum.DEPARTED);
    clearDamagesIfSettingAllows();
  }

  public void makeRetired() throws BizViolation {
    changeVisitState(UnitVisitStateEnum.RETIRED);
    for (UnitFacilityVisit ufv : getUnitUfvSet()) {
      if (ufv.isTransitStatePriorTo(UfvTransitStateEnum.S70_DEPARTED)) {
        ufv.setUfvTransitState(UfvTransitStateEnum.S99_RETIRED);
        ufv.setUfvVisitState(UnitVisitStateEnum.RETIRED);
      }
    }
  }

  /** Takes an active unit back to advised: its active visit goes back to inbound. */
  public void revertActiveToAdvised() throws BizViolation {
    changeVisitState(UnitVisitStateEnum.ADVISED);
    UnitFacilityVisit ufv = getUnitActiveUfv();
    if (ufv != null) {
      ufv.revertInboundToAdvised();
    }
  }

  public UnitFacilityVisit adviseToFacility(Facility inFacility, LocPosition inArrivePosition, CarrierVisit inObCv) throws BizViolation {
    UnitFacilityVisit ufv = UnitFacilityVisit.createUnitFacilityVisit(this, inFacility, inArrivePosition, inObCv);
    if (getUnitActiveUfv() == null || !UnitVisitStateEnum.ACTIVE.equals(getUnitActiveUfv().getUfvVisitState())) {
      setUnitActiveUfv(ufv);
    }
    return ufv;
  }

  /** Receives the unit, and the units of its combo not yet in with it, at the position. */
  public UnitFacilityVisit receiveIntoFacility(Facility inFacility, LocPosition inPosition) throws BizViolation {
    return receiveIntoFacility(inFacility, inPosition, new Date());
  }

  /**
   * Receives the unit, and the units of its combo not yet in with it (advised, or active but not yet come in, as a chassis
   * whose advised visit was made active with its unit's; one that has left stays out), at the position at the time given (a
   * reported activity's).
   */
  public UnitFacilityVisit receiveIntoFacility(Facility inFacility, LocPosition inPosition, Date inTime) throws BizViolation {
    UnitFacilityVisit ufv = getUfvForFacilityLiveOnly(inFacility);
    if (ufv == null) {
      ufv = adviseToFacility(inFacility, inPosition, null);
    }
    setUnitActiveUfv(ufv);
    ufv.receiveIntoFacility(inPosition, inTime);
    for (Unit related : getRelatedUnits()) {
      if (UnitVisitStateEnum.ADVISED.equals(related.getUnitVisitState())
          || related.getUnitActiveUfv() != null && related.getUnitActiveUfv().isTransitStatePriorTo(UfvTransitStateEnum.S30_ECIN)) {
        related.receiveIntoFacility(inFacility, inPosition, inTime);
      }
    }
    return ufv;
  }

  public void cancelPreadvise() throws BizViolation {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    if (ufv != null && UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState())) {
      deleteUfv(ufv);
    }
    if (findMostRecentHistoryUfv() == null && getUnitActiveUfv() == null) {
      makeRetired();
    }
  }

  public void deleteUfv(UnitFacilityVisit inUfv) throws BizViolation {
    getUnitUfvSet().remove(inUfv);
    if (inUfv.equals(getUnitActiveUfv())) {
      setUnitActiveUfv(null);
      for (UnitFacilityVisit ufv : getUnitUfvSet()) {
        if (!ufv.isTransitStateAtLeast(UfvTransitStateEnum.S70_DEPARTED)) {
          setUnitActiveUfv(ufv);
        }
      }
    }
    HibernateApi.getInstance().delete(inUfv);
  }

  public void cloneUfvs(Unit inNewUnit) throws BizViolation {
    for (UnitFacilityVisit ufv : getUnitUfvSet()) {
      UnitFacilityVisit copy = ufv.clone(inNewUnit);
      if (ufv.equals(getUnitActiveUfv())) {
        inNewUnit.setUnitActiveUfv(copy);
      }
    }
  }

  public UnitFacilityVisit getUfvForFacilityLiveOnly(Facility inFacility) {
    for (UnitFacilityVisit ufv : getUnitUfvSet()) {
      if (ufv.isForFacility(inFacility) && LIVE_STATES.contains(ufv.getUfvVisitState())) {
        return ufv;
      }
    }
    return null;
  }

  public UnitFacilityVisit getUfvForFacilityCompletedOnly(Facility inFacility) {
    for (UnitFacilityVisit ufv : getUnitUfvSet()) {
      if (ufv.isForFacility(inFacility) && UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvVisitState())) {
        return ufv;
      }
    }
    return null;
  }

  /** The slot of the arrive position of the unit's newest visit to the facility of its declared inbound carrier. */
  public String getUnitArrivePositionSlot() {
    CarrierVisit ibCv = getUnitDeclaredIbCv();
    UnitFacilityVisit ufv = ibCv == null ? null : getUfvForFacilityNewest(ibCv.getCvFacility());
    return ufv == null || ufv.getUfvArrivePosition() == null ? null : ufv.getUfvArrivePosition().getPosSlot();
  }

  public UnitFacilityVisit getUfvForFacilityNewest(Facility inFacility) {
    UnitFacilityVisit newest = null;
    for (UnitFacilityVisit ufv : getUnitUfvSet()) {
      if (ufv.isForFacility(inFacility) && (newest == null || later(ufv.getUfvCreateTime(), newest.getUfvCreateTime()))) {
        newest = ufv;
      }
    }
    return newest;
  }

  private static boolean later(Date inA, Date inB) {
    return inA != null && (inB == null || inA.after(inB));
  }

  public UnitFacilityVisit getOneLiveUfvFromFacilities(List<Facility> inFacilities) {
    for (Facility fcy : inFacilities) {
      UnitFacilityVisit ufv = getUfvForFacilityLiveOnly(fcy);
      if (ufv != null) {
        return ufv;
      }
    }
    return null;
  }

  /** The departed visit that left last. */
  public UnitFacilityVisit findMostRecentHistoryUfv() {
    UnitFacilityVisit newest = null;
    for (UnitFacilityVisit ufv : getUnitUfvSet()) {
      if (UnitVisitStateEnum.DEPARTED.equals(ufv.getUfvVisitState()) && (newest == null || later(ufv.getUfvTimeOut(), newest.getUfvTimeOut()))) {
        newest = ufv;
      }
    }
    return newest;
  }

  /** The visit the charged event belongs to: the visit whose gkey the event carries, else the active one. */
  public UnitFacilityVisit getUfvForMoveEvent(ChargeableUnitEvent inCue) {
    if (inCue != null && inCue.getBexuUfvGkey() != null) {
      for (UnitFacilityVisit ufv : getUnitUfvSet()) {
        if (inCue.getBexuUfvGkey().equals(ufv.getUfvGkey())) {
          return ufv;
        }
      }
    }
    return getUnitActiveUfv();
  }

  public boolean isUnitPreadvised() {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    return ufv != null && UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState());
  }

  public boolean isUnitPreadvised(Facility inFacility) {
    UnitFacilityVisit ufv = getUfvForFacilityLiveOnly(inFacility);
    return ufv != null && UnitVisitStateEnum.ADVISED.equals(ufv.getUfvVisitState());
  }

  public boolean isUnitPreadvisedForOrderItem(EqBaseOrderItem inItem) {
    return isUnitPreadvised() && inItem != null && (inItem.equals(getUnitArrivalOrderItem()) || inItem.equals(getUnitDepartureOrderItem()));
  }

  public boolean isAssignedForBooking() {
    return getUnitDepartureOrderItem() != null && UnitCategoryEnum.EXPORT.equals(getUnitCategory());
  }

  public boolean isReservedForBooking() {
    return getUnitDepartureOrderItem() != null && Boolean.TRUE.equals(getUeIsReserved());
  }

  public boolean isDirectDelivery(UnitFacilityVisit inUfv) {
    return inUfv != null && inUfv.isDirectDelivery();
  }

  public boolean isBreakBulkTruckMove(LocPosition inPos) {
    return FreightKindEnum.BBK.equals(getUnitFreightKind()) && inPos != null && inPos.isTruckPosition();
  }

  public LocPosition findCurrentPosition() {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    return ufv == null ? null : ufv.getUfvLastKnownPosition();
  }

  public void move(LocPosition inPosition) throws BizViolation {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    if (ufv != null) {
      ufv.move(inPosition, null);
    }
  }

  public CarrierVisit getInboundCv() {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    return ufv != null && ufv.getUfvActualIbCv() != null ? ufv.getUfvActualIbCv() : getUnitDeclaredIbCv();
  }

  public CarrierVisit getOutboundCv() {
    UnitFacilityVisit ufv = getUnitActiveUfv();
    if (ufv != null && ufv.getUfvActualObCv() != null) {
      return ufv.getUfvActualObCv();
    }
    return getUnitRouting() == null ? null : getUnitRouting().getRtgDeclaredCv();
  }

  public void updateDeclaredIbCv(CarrierVisit inCv) {
    setUnitDeclaredIbCv(inCv);
  }

  public void updateUfvIsDirectIbToObMove(Boolean inValue) {
    if (getUnitActiveUfv() != null) {
      getUnitActiveUfv().updateUfvIsDirectIbToObMove(inValue);
    }
  }

  /** Turns an export or through unit back into a storage unit: it no longer leaves by a carrier. */
  public void returnToStorageUnit() throws BizViolation {
    setUnitCategory(UnitCategoryEnum.STORAGE);
    assignToOrder(null, null);
    Routing routing = getCopyOfRouting();
    routing.setRtgDeclaredCv(null);
    setUnitRouting(routing);
    UnitFacilityVisit ufv = getUnitActiveUfv();
    if (ufv != null) {
      ufv.setUfvIntendedObCv(null);
    }
  }

  /** Deletes the unit with its visits, goods and reefer records. */
  public void purge() {
    HibernateApi api = HibernateApi.getInstance();
    for (UnitFacilityVisit ufv : new ArrayList<UnitFacilityVisit>(getUnitUfvSet())) {
      api.delete(ufv);
    }
    UnitCombo combo = getUnitCombo();
    if (combo != null) {
      combo.removeUnit(this);
    }
    if (getUnitGoods() != null) {
      api.delete(getUnitGoods());
    }
    api.delete(this);
  }

  //--------------------------------------------------------------------------------------------
  // routing and goods
  //--------------------------------------------------------------------------------------------

  public Routing ensureUnitRouting() {
    if (getUnitRouting() == null) {
      setUnitRouting(Routing.createEmptyRouting());
    }
    return getUnitRouting();
  }

  public Routing getCopyOfRouting() {
    return getUnitRouting() == null ? Routing.createEmptyRouting() : getUnitRouting().getDefensiveCopy();
  }

  public Routing getSafeRoutingCopy() {
    return getCopyOfRouting();
  }

  public void updateUnitRouting(Routing inRouting) {
    setUnitRouting(inRouting == null ? null : inRouting.getDefensiveCopy());
    applyMasterRoutingOnPayloadUnits();
  }

  public ScopedBizUnit getUnitRtgTruckingCompany() {
    return getUnitRouting() == null ? null : getUnitRouting().getRtgTruckingCompany();
  }

  public Goods ensureGoods() {
    if (getUnitGoods() == null) {
      Goods goods = new Goods();
      goods.setGdsUnit(this);
      HibernateApi.getInstance().save(goods);
      setUnitGoods(goods);
    }
    return getUnitGoods();
  }

  public void updateCommodity(Commodity inCommodity) {
    ensureGoods().updateCommodity(inCommodity);
  }

  public boolean isOutOfGuage() {
    return Boolean.TRUE.equals(getUnitIsOog());
  }

  public void updateOog(Long inBackCm, Long inFrontCm, Long inLeftCm, Long inRightCm, Long inTopCm) throws BizViolation {
    setUnitOogBackCm(inBackCm);
    setUnitOogFrontCm(inFrontCm);
    setUnitOogLeftCm(inLeftCm);
    setUnitOogRightCm(inRightCm);
    setUnitOogTopCm(inTopCm);
    setUnitIsOog(hasOogDimension());
  }

  /** Whether any out-of-gauge dimension is set: the unit is out of gauge while one is. */
  public boolean hasOogDimension() {
    return getUnitOogBackCm() != null || getUnitOogFrontCm() != null || getUnitOogLeftCm() != null || getUnitOogRightCm() != null
        || getUnitOogTopCm() != null;
  }

  public void setUnitIsOog(boolean inIsOog) {
    setUnitIsOog(Boolean.valueOf(inIsOog));
  }

  //--------------------------------------------------------------------------------------------
  // simple updates
  //--------------------------------------------------------------------------------------------

  public void updateCategory(UnitCategoryEnum inCategory) {
    setUnitCategory(inCategory);
  }

  public void updateFreightKind(FreightKindEnum inFreightKind) {
    setUnitFreightKind(inFreightKind);
  }

  public void updateLineOperator(ScopedBizUnit inLineOperator) {
    setUnitLineOperator(inLineOperator);
  }

  public void updateAgent1(ScopedBizUnit inAgent) {
    setUnitAgent1(inAgent);
  }

  public void updateAgent2(ScopedBizUnit inAgent) {
    setUnitAgent2(inAgent);
  }

  public void updateDrayStatus(DrayStatusEnum inDrayStatus) throws BizViolation {
    setUnitDrayStatus(inDrayStatus);
  }

  public void updateExam(ExamEnum inExam) {
    setUnitExam(inExam);
  }

  public void updateRemarks(String inRemarks) {
    setUnitRemark(inRemarks);
  }

  public void updateSeals(String inSeal1, String inSeal2, String inSeal3, String inSeal4) {
    setUnitSealNbr1(inSeal1);
    setUnitSealNbr2(inSeal2);
    setUnitSealNbr3(inSeal3);
    setUnitSealNbr4(inSeal4);
  }

  public void updateImportDeliveryOrder(ImportDeliveryOrder inIdo) {
    setUnitImportDeliveryOrder(inIdo);
    setUnitImportDeliveryOrderExpiryDate(inIdo == null ? null : inIdo.getIdoExpiryDate());
  }

  public void updateUnitObservedPlacards(Set inPlacards) {
    setUnitObservedPlacards(inPlacards);
  }

  public void updateGrossWeightSource(GrossWeightSourceEnum inSource) {
    setUnitGrossWeightSource(inSource);
  }

  public void setUnitGoodsAndCtrWtKg(double inKg) {
    setUnitGoodsAndCtrWtKg(Double.valueOf(inKg));
  }

  public void updateGoodsAndCtrWtKg(Double inKg) throws BizViolation {
    UnitUtils.validateUnitGrossWeight(this, inKg, true);
    setUnitGoodsAndCtrWtKg(inKg);
  }

  /** Sets the gross weight to the tare weight of the unit's equipment: an empty unit. */
  public void setUnitWeightToTareWeight() {
    Equipment eq = getUnitEquipment();
    if (eq != null) {
      setUnitGoodsAndCtrWtKg(eq.getEqTareWeightKg());
    }
  }

  /** A gross weight below the tare weight of the equipment is refused. */
  public void validateGrossWeight(Double inKg) throws BizViolation {
    Equipment eq = getUnitEquipment();
    if (inKg != null && eq != null && eq.getEqTareWeightKg() != null && inKg < eq.getEqTareWeightKg()) {
      throw BizViolation.create(InventoryPropertyKeys.GROSS_WEIGHT_LESS_THAN_TARE_WEIGHT, null, inKg, eq.getEqTareWeightKg());
    }
  }

  public void updateVerifiedGrossMassWtKg(Double inKg) throws BizViolation {
    UnitUtils.validateUnitVgmWeight(this, inKg, true);
    setUnitGoodsAndCtrWtKgVerfiedGross(inKg);
  }

  public void updateVerifiedEntity(String inEntity) {
    setUnitVgmEntity(inEntity);
  }

  public void updateVgmVerifiedDate(Date inDate) {
    setUnitVgmVerifiedDate(inDate);
  }

  public void setUnitRequiresPower(boolean inValue) {
    setUnitRequiresPower(Boolean.valueOf(inValue));
  }

  public void setUnitIsPowered(boolean inValue) {
    setUnitIsPowered(Boolean.valueOf(inValue));
  }

  public void setUnitWantPowered(boolean inValue) {
    setUnitWantPowered(Boolean.valueOf(inValue));
  }

  public void updateRequiresPower(Boolean inValue) {
    setUnitRequiresPower(inValue);
  }

  public void updateWantPowered(Boolean inValue) {
    setUnitWantPowered(inValue);
    if (Boolean.TRUE.equals(inValue)) {
      setUnitPowerRqstTime(new Date());
    }
  }

  /**
   * Records the power status: plugged in, wanting power, and optionally the power events. A unit
   * that is plugged in no longer waits for power.
   */
  public void updateOnPowerStatus(Boolean inIsPowered, Boolean inWantPowered, Boolean inRecordEvent) throws BizViolation {
    boolean changed = inIsPowered != null && !inIsPowered.equals(getUnitIsPowered());
    if (inIsPowered != null) {
      setUnitIsPowered(inIsPowered);
    }
    if (inWantPowered != null) {
      updateWantPowered(inWantPowered);
    }
    if (changed && Boolean.TRUE.equals(inRecordEvent)) {
      recordUnitEvent(inIsPowered ? EventEnum.UNIT_POWER_CONNECT : EventEnum.UNIT_POWER_DISCONNECT, null, null);
    }
  }

  public void updateIsAlarmOnStatus(Boolean inIsAlarmOn, boolean inRecordEvent) throws BizViolation {
    setUnitIsAlarmOn(inIsAlarmOn);
    if (getUnitActiveUfv() != null) {
      getUnitActiveUfv().updateHasActiveAlarm(Boolean.TRUE.equals(inIsAlarmOn));
    }
  }

  /** Stores the impediments the refresh job calculated for this unit, stamped with its time. */
  public void updateImpediments(ImpedimentsBean inBean, Date inTime) {
    setUnitImpedimentVessel(inBean.getImpedimentVessel());
    setUnitImpedimentRail(inBean.getImpedimentRail());
    setUnitImpedimentRoad(inBean.getImpedimentRoad());
    setUnitTimeDenormalizeCalc(inTime);
  }

  public String getUnitActiveImpediments() {
    return getUnitImpedimentVessel() != null ? getUnitImpedimentVessel() : getUnitImpedimentRoad() != null ? getUnitImpedimentRoad() : getUnitImpedimentRail();
  }

  public boolean isPinNbrAssigned() {
    return getUnitRouting() != null && getUnitRouting().getRtgPinNbr() != null;
  }

  /** Whether the unit's line operator uses pin numbers: only then may a pin be set on the unit. */
  public boolean isPinNbrUsed() {
    LineOperator line = LineOperator.resolveLineOprFromScopedBizUnit(getUnitLineOperator());
    return line != null && Boolean.TRUE.equals(line.getLineopUsePinNbr());
  }

  /** A unit asks for no service event: the power form's record tick starts clear and is set when the power changes. */
  public Boolean getUnitRecordServiceEvent() {
    return Boolean.FALSE;
  }

  public void updateDenormalizedFields() {
    updateDenormalizedFields(true);
  }

  /** Recomputes the fields copied from the goods and reefer records onto the unit. */
  public void updateDenormalizedFields(boolean inIncludeHazards) {
    GoodsBase goods = getUnitGoods();
    if (inIncludeHazards && goods != null) {
      goods.calculateDenormalizedHazardUNFields();
      setUnitIsHazard(Boolean.TRUE.equals(goods.getGdsIsHazardous()));
    }
    setUnitTimeDenormalizeCalc(new Date());
  }

  //--------------------------------------------------------------------------------------------
  // reefer records
  //--------------------------------------------------------------------------------------------

  public ReeferRecord getLatestReeferRecord() {
    ReeferRecord latest = null;
    if (getUnitReeferRecordSet() != null) {
      for (Object o : getUnitReeferRecordSet()) {
        ReeferRecord rr = (ReeferRecord) o;
        if (latest == null || later(rr.getRfrecTime(), latest.getRfrecTime())) {
          latest = rr;
        }
      }
    }
    return latest;
  }

  public Double getUnitLastReeferRecordCO2() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecCO2();
  }

  public Double getUnitLastReeferRecordO2() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecO2();
  }

  public Double getUnitLastReeferRecordHmdty() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecHmdty();
  }

  public Double getUnitLastReeferRecordDefrostTemp() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecDefrostTmp();
  }

  public Double getUnitLastReeferRecordFuelLevel() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecFuelLevel();
  }

  public Double getUnitLastReeferRecordSetPointTemp() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecSetPointTmp();
  }

  public Double getUnitLastReeferRecordSupplyTemp() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecSupplyTmp();
  }

  public String getUnitLastReeferRecordRemark() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecRemark();
  }

  public String getUnitLastReeferRecordFaultCode() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecFaultCode();
  }

  //--------------------------------------------------------------------------------------------
  // field access, updates and events
  //--------------------------------------------------------------------------------------------

  public Object getField(MetafieldId inField) {
    return getFieldValue(inField);
  }

  public String getFieldString(MetafieldId inField) {
    Object value = getFieldValue(inField);
    return value == null ? null : value.toString();
  }

  public void setChangeIsFromUi(boolean inChangeIsFromUi) {
    _changeIsFromUi = inChangeIsFromUi;
  }

  /** Records the event on the unit; an event the services refuse is a failure here. */
  public IEvent recordEvent(IEventType inEventType, FieldChanges inChanges, String inNote, Date inTime) {
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    try {
      return sm.recordEvent(inEventType, inNote, null, null, this, inChanges, inTime);
    } catch (BizViolation bv) {
      throw BizFailure.wrap(bv);
    }
  }

  public boolean hasVGMchange(FieldChanges inChanges) {
    for (MetafieldId f : getFieldsToRemove()) {
      if (inChanges.hasFieldChange(f)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Before an update of an existing unit is saved: sealing the container, or giving it a seal
   * number, records a UNIT_SEAL event with those changes.
   */
  public void preProcessUpdate(FieldChanges inChanges, FieldChanges inOutMoreChanges) {
    if (isNewlyCreatedUnit()) {
      return;
    }
    FieldChanges seals = new FieldChanges();
    for (MetafieldId f : SEAL_FIELDS) {
      FieldChange fc = inChanges.getFieldChange(f);
      if (fc != null && fc.getNewValue() != null && !Boolean.FALSE.equals(fc.getNewValue()) && !"".equals(fc.getNewValue())) {
        seals.setFieldChange(fc);
      }
    }
    if (seals.getFieldChangeCount() > 0) {
      recordUnitEvent(EventEnum.UNIT_SEAL, seals, null);
    }
  }

  private static final MetafieldId[] SEAL_FIELDS = {InventoryField.UNIT_IS_CTR_SEALED, InventoryField.UNIT_SEAL_NBR1,
      InventoryField.UNIT_SEAL_NBR2, InventoryField.UNIT_SEAL_NBR3, InventoryField.UNIT_SEAL_NBR4};

  private static final MetafieldId[] OOG_FIELDS = {InventoryField.UNIT_OOG_BACK_CM, InventoryField.UNIT_OOG_FRONT_CM,
      InventoryField.UNIT_OOG_LEFT_CM, InventoryField.UNIT_OOG_RIGHT_CM, InventoryField.UNIT_OOG_TOP_CM};

  /**
   * Applies the over-dimension changes: the unit is out of gauge while any dimension is set, and the
   * resulting flag joins the changes. A change made in the UI is recorded as a property update.
   */
  public void processFieldChangesAndUpdateOverDimensions(MessageCollector inOutMsgCollector, FieldChanges inOutFieldChanges) {
    Long[] dims = new Long[OOG_FIELDS.length];
    for (int i = 0; i < OOG_FIELDS.length; i++) {
      FieldChange fc = inOutFieldChanges.getFieldChange(OOG_FIELDS[i]);
      dims[i] = fc != null ? (Long) fc.getNewValue() : (Long) getFieldValue(OOG_FIELDS[i]);
    }
    Boolean wasOog = getUnitIsOog();
    try {
      updateOog(dims[0], dims[1], dims[2], dims[3], dims[4]);
    } catch (BizViolation e) {
      inOutMsgCollector.registerExceptions(e);
      return;
    }
    inOutFieldChanges.setFieldChange(InventoryField.UNIT_IS_OOG, wasOog, getUnitIsOog());
    if (_changeIsFromUi) {
      recordUnitEvent(EventEnum.UNIT_PROPERTY_UPDATE, inOutFieldChanges, null);
    }
  }

  //--------------------------------------------------------------------------------------------
  // equipment, orders, hazards
  //--------------------------------------------------------------------------------------------

  public boolean isPrimaryEqTank() {
    EquipIsoGroupEnum group = primaryIsoGroup();
    return EquipIsoGroupEnum.TN.equals(group) || EquipIsoGroupEnum.TD.equals(group);
  }

  /** Platforms and flat racks can be bundled. */
  public boolean isPrimaryUeBundleable() {
    EquipIsoGroupEnum group = primaryIsoGroup();
    return EquipIsoGroupEnum.PS.equals(group) || EquipIsoGroupEnum.PL.equals(group) || EquipIsoGroupEnum.PC.equals(group);
  }

  private EquipIsoGroupEnum primaryIsoGroup() {
    Equipment eq = getPrimaryEq();
    return eq == null || eq.getEqEquipType() == null ? null : eq.getEqEquipType().getEqtypIsoGroup();
  }

  public boolean isStorageEmpty() {
    return UnitCategoryEnum.STORAGE.equals(getUnitCategory()) && FreightKindEnum.MTY.equals(getUnitFreightKind());
  }

  /** Makes a unit for the chassis and attaches it to this unit as its carriage. */
  public Unit createUnitForAttachedEq(Chassis inChassis) throws BizViolation {
    return attachEquipment(inChassis, EqUnitRoleEnum.CARRIAGE, false);
  }

  /**
   * Assigns the unit that carries the equipment to the order item: it departs against the item and
   * counts in the order's unit tally.
   */
  public void assignToOrder(EqBaseOrderItem inItem, Equipment inEq) throws BizViolation {
    Unit unit = inEq == null || inEq.equals(getUeEquipment()) ? this : getUnitWithEquipment(inEq);
    if (unit == null) {
      throw BizViolation.create(InventoryPropertyKeys.TBD_UNIT_MISMATCH_ORDER, null, inEq.getEqIdFull());
    }
    EqBaseOrderItem prior = unit.getUeDepartureOrderItem();
    if (prior != null && prior.equals(inItem)) {
      return;
    }
    if (prior != null && prior.getEqboiOrder() != null) {
      prior.getEqboiOrder().decrementUECount();
    }
    unit.setUeDepartureOrderItem(inItem);
    if (inItem != null && inItem.getEqboiOrder() != null) {
      inItem.getEqboiOrder().incrementUECount();
    }
  }

  private Unit getUnitWithEquipment(Equipment inEq) {
    for (Unit u : getAttachedUnitsAll()) {
      if (inEq.equals(u.getUeEquipment())) {
        return u;
      }
    }
    return null;
  }

  public void attachHazards(Hazards inHazards) {
    ensureGoods().attachHazards(inHazards);
    updateDenormalizedFields(true);
  }

  //--------------------------------------------------------------------------------------------
  // visits, carriers, orders
  //--------------------------------------------------------------------------------------------

  public void deliverOutOfFacility(Facility inFacility) throws BizViolation {
    UnitFacilityVisit ufv = getUfvForFacilityLiveOnly(inFacility);
    if (ufv != null) {
      ufv.deliverOutOfFacility();
    }
  }

  /** The active visit of whichever live unit carries this unit's equipment now, this one included. */
  public UnitFacilityVisit getActiveUfvNowActiveInAnyUnit() {
    if (getUnitActiveUfvNowActive() != null || getUeEquipment() == null) {
      return getUnitActiveUfvNowActive();
    }
    DomainQuery dq = QueryUtils.createDomainQuery("Unit")
        .addDqPredicate(PredicateFactory.eq(field("ueEquipment"), getUeEquipment()))
        .addDqPredicate(PredicateFactory.eq(field("unitVisitState"), UnitVisitStateEnum.ACTIVE));
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(dq)) {
      UnitFacilityVisit ufv = ((Unit) o).getUnitActiveUfvNowActive();
      if (ufv != null) {
        return ufv;
      }
    }
    return null;
  }

  /** A bill of lading is filed against the carrier the unit came in on. */
  public CarrierVisit getCvForBillOfLading() {
    return getInboundCv();
  }

  //--------------------------------------------------------------------------------------------
  // holds and permissions, impediments
  //--------------------------------------------------------------------------------------------

  /** The ids of the holds and permissions applied on the unit and still in force, comma separated. */
  public String getUnitAppliedHoldOrPermName() {
    return flagIds(this, true);
  }

  public String getUnitAppliedHoldOrPermView() {
    return getUnitAppliedHoldOrPermName();
  }

  /** The holds in force and the permissions still required, comma separated. */
  public String getUnitAppliedHoldOrRequiredPermView() {
    return getUnitAppliedHoldOrPermName();
  }

  /** The ids of the holds released and permissions granted on the unit, comma separated. */
  public String getUnitGrantedHoldsPermissions() {
    return flagIds(this, false);
  }

  static String flagIds(Object inEntity, boolean inActive) {
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    Set<String> ids = new LinkedHashSet<String>();
    if (inActive) {
      ids.addAll(Arrays.asList(sm.getActiveFlagIds(inEntity)));
    } else if (inEntity instanceof LogicalEntity) {
      for (Object o : sm.getImpedimentsForEntity((LogicalEntity) inEntity)) {
        IImpediment imp = (IImpediment) o;
        if (!imp.isImpedimentActive() && imp.getFlagType() != null) {
          ids.add(imp.getFlagType().getId());
        }
      }
    }
    return ids.isEmpty() ? null : StringUtils.join(ids, ",");
  }

  public String getUnitFlag1ReferenceId() {
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    for (Object o : sm.getImpedimentsForEntity(this)) {
      IImpediment imp = (IImpediment) o;
      if (imp.isImpedimentActive() && imp.getReferenceId() != null) {
        return imp.getReferenceId();
      }
    }
    return null;
  }

  public static PredicateIntf formUnitAppliedHoldOrPermNamePredicate(MetafieldId inField, PredicateVerbEnum inVerb, Object inValue) {
    return formIdListPredicate(field("ufvUnit." + inField.getFieldId()), inVerb, inValue);
  }

  public static PredicateIntf formUnitAppliedHoldOrPermViewPredicate(MetafieldId inField, PredicateVerbEnum inVerb, Object inValue) {
    return formIdListPredicate(field("ufvUnit." + inField.getFieldId()), inVerb, inValue);
  }

  public static PredicateIntf formUnitGrantedHoldsPermissionsPredicate(MetafieldId inField, PredicateVerbEnum inVerb, Object inValue) {
    return formIdListPredicate(field("ufvUnit." + inField.getFieldId()), inVerb, inValue);
  }

  /**
   * A predicate on a comma separated list of ids: EQ/NE on one of the ids, IN on any of the values,
   * NULL/NOT_NULL on an empty list.
   */
  static PredicateIntf formIdListPredicate(final MetafieldId inPath, final PredicateVerbEnum inVerb, final Object inValue) {
    return new PredicateIntf() {
      public boolean isSatisfiedBy(Object inTarget) {
        Object names = HibernatingEntity.readField(inTarget, inPath);
        List<String> ids = names == null ? Collections.<String>emptyList() : Arrays.asList(StringUtils.split((String) names, ","));
        if (PredicateVerbEnum.NULL.equals(inVerb)) {
          return ids.isEmpty();
        } else if (PredicateVerbEnum.NOT_NULL.equals(inVerb)) {
          return !ids.isEmpty();
        } else if (PredicateVerbEnum.NE.equals(inVerb)) {
          return !ids.contains(inValue);
        } else if (PredicateVerbEnum.IN.equals(inVerb)) {
          Collection values = inValue instanceof Collection ? (Collection) inValue : Arrays.asList((Object[]) inValue);
          return !Collections.disjoint(ids, values);
        }
        return ids.contains(inValue);
      }
    };
  }

  /** The gap between the weight measured in the yard (none counts as zero) and the gross weight. */
  public Double getUnitWeightDiscrepancy() {
    double discrepancy = 0.0;
    Double yard = getUnitGoodsAndCtrWtKgYardMeasured();
    Double gross = getUnitGoodsAndCtrWtKg();
    if (yard != null && yard >= 0) {
      discrepancy = yard;
    }
    if (gross != null && gross >= 0) {
      discrepancy = Math.abs(discrepancy - gross);
    }
    return discrepancy;
  }

  public static PredicateIntf formUnitWeightDiscrepancyPredicate(MetafieldId inField, PredicateVerbEnum inVerb, Object inValue) {
    return PredicateFactory.createPredicate(null, field("ufvUnit." + inField.getFieldId()), inVerb, inValue);
  }

  /**
   * The impediments the active service rules put on the unit, by the mode they stop: loading
   * (vessel), ramping (rail) and delivery (road). Answers null when nothing changed, unless forced.
   */
  public ImpedimentsBean calculateImpediments(boolean inForceUpdate, Collection<ServiceRule> inRules) {
    ServicesManager sm = (ServicesManager) Roastery.getBean("servicesManager");
    List<String> active = Arrays.asList(sm.getActiveFlagIds(this));
    Set<String> vessel = new LinkedHashSet<String>();
    Set<String> rail = new LinkedHashSet<String>();
    Set<String> road = new LinkedHashSet<String>();
    if (inRules != null) {
      for (ServiceRule rule : inRules) {
        if (rule.getSrvrulFlagType() == null || rule.getSrvrulServiceType() == null || !active.contains(rule.getSrvrulFlagType().getFlgtypId())) {
          continue;
        }
        String event = rule.getSrvrulServiceType().getEvnttypeId();
        String flag = rule.getSrvrulFlagType().getFlgtypId();
        if (EventEnum.UNIT_LOAD.getKey().equals(event)) {
          vessel.add(flag);
        } else if (EventEnum.UNIT_RAMP.getKey().equals(event)) {
          rail.add(flag);
        } else if (EventEnum.UNIT_DELIVER.getKey().equals(event)) {
          road.add(flag);
        }
      }
    }
    String v = vessel.isEmpty() ? null : StringUtils.join(vessel, ",");
    String ra = rail.isEmpty() ? null : StringUtils.join(rail, ",");
    String ro = road.isEmpty() ? null : StringUtils.join(road, ",");
    if (!inForceUpdate && StringUtils.equals(v, getUnitImpedimentVessel()) && StringUtils.equals(ra, getUnitImpedimentRail())
        && StringUtils.equals(ro, getUnitImpedimentRoad())) {
      return null;
    }
    return new ImpedimentsBean(getUnitGkey(), v, ra, ro);
  }

  //--------------------------------------------------------------------------------------------
  // reefer monitoring
  //--------------------------------------------------------------------------------------------

  public Date getUnitLastReeferRecordDate() {
    ReeferRecord rr = getLatestReeferRecord();
    return rr == null ? null : rr.getRfrecTime();
  }

  /**
   * A powered reefer in the yard that needs power is due for monitoring when one of its monitor
   * times of the day has passed since its last reefer record (or, without one, since power was
   * requested). A powered unit with neither is due.
   */
  public boolean reeferNeedsMonitoringNow() {
    UnitFacilityVisit ufv = getUnitActiveUfvNowActive();
    if (ufv == null || !ufv.isTransitState(UfvTransitStateEnum.S40_YARD) || !Boolean.TRUE.equals(getUnitIsPowered())
        || !Boolean.TRUE.equals(getUnitRequiresPower())) {
      return false;
    }
    Date last = getUnitLastReeferRecordDate() != null ? getUnitLastReeferRecordDate() : getUnitPowerRqstTime();
    if (last == null) {
      return true;
    }
    ReeferRqmnts rqmnts = getUnitGoods() == null ? null : getUnitGoods().getGdsReeferRqmnts();
    if (rqmnts == null) {
      return false;
    }
    Date now = new Date();
    for (Date monitor : new Date[]{rqmnts.getRfreqTimeMonitor1(), rqmnts.getRfreqTimeMonitor2(), rqmnts.getRfreqTimeMonitor3(),
        rqmnts.getRfreqTimeMonitor4()}) {
      if (monitor != null) {
        Calendar at = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(monitor);
        at.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        at.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTime().after(last) && !at.getTime().after(now)) {
          return true;
        }
      }
    }
    return false;
  }
}
