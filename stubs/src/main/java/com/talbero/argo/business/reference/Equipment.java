package com.talbero.argo.business.reference;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.business.atoms.EquipMaterialEnum;
import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.argo.business.atoms.TankRailTypeEnum;
import com.talbero.community.bento.datatypes.Point3D;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.inventory.business.units.EquipmentState;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: a piece of equipment (container, chassis or accessory) with its id, type, weights and owner, kept by the stand-in persistence. */
public abstract class Equipment extends HibernatingEntity {

  private Long eqGkey;
  private String eqIdFull;
  private String eqIdNoCheckDigit;
  private String eqIdCheckDigit;
  private EquipClassEnum eqClass;
  private EquipType eqEquipType;
  private Long eqHeightMm;
  private Double eqTareWeightKg;
  private Double eqSafeWeightKg;
  private EquipMaterialEnum eqMaterial;
  private EquipRfrTypeEnum eqRfrType;
  private TankRailTypeEnum eqTankRails;
  private String eqStrengthCode;
  private String eqCscExpiration;
  private Date eqBuildDate;
  private Date eqChanged;
  private String eqChanger;
  private Point3D eqLocPdsCoordinates;
  private ScopedBizUnit equipmentOperator;
  private ScopedBizUnit equipmentOwner;
  private DataSourceEnum eqDataSource;
  private LifeCycleStateEnum lifeCycleState = LifeCycleStateEnum.ACTIVE;

  public Serializable getPrimaryKey() {
    return eqGkey;
  }

  public Long getEqGkey() {
    return eqGkey;
  }

  public void setEqGkey(Long inValue) {
    eqGkey = inValue;
  }

  public String getEqIdFull() {
    return eqIdFull;
  }

  public void setEqIdFull(String inValue) {
    eqIdFull = inValue;
  }

  /** The number part of the id (the id without its letter prefix), which finders match digits against. */
  public String getEqIdNbrOnly() {
    return eqIdFull == null ? null : eqIdFull.replaceFirst("^[A-Za-z]+", "");
  }

  public String getEqIdNoCheckDigit() {
    return eqIdNoCheckDigit;
  }

  public void setEqIdNoCheckDigit(String inValue) {
    eqIdNoCheckDigit = inValue;
  }

  public String getEqIdCheckDigit() {
    return eqIdCheckDigit;
  }

  public void setEqIdCheckDigit(String inValue) {
    eqIdCheckDigit = inValue;
  }

  public EquipClassEnum getEqClass() {
    return eqClass;
  }

  public void setEqClass(EquipClassEnum inValue) {
    eqClass = inValue;
  }

  public EquipType getEqEquipType() {
    return eqEquipType;
  }

  public Long getEqHeightMm() {
    return eqHeightMm;
  }

  public void setEqHeightMm(Long inValue) {
    eqHeightMm = inValue;
  }

  public Double getEqTareWeightKg() {
    return eqTareWeightKg;
  }

  public void setEqTareWeightKg(Double inValue) {
    eqTareWeightKg = inValue;
  }

  public Double getEqSafeWeightKg() {
    return eqSafeWeightKg;
  }

  public void setEqSafeWeightKg(Double inValue) {
    eqSafeWeightKg = inValue;
  }

  public EquipMaterialEnum getEqMaterial() {
    return eqMaterial;
  }

  public void setEqMaterial(EquipMaterialEnum inValue) {
    eqMaterial = inValue;
  }

  public EquipRfrTypeEnum getEqRfrType() {
    return eqRfrType;
  }

  public void setEqRfrType(EquipRfrTypeEnum inValue) {
    eqRfrType = inValue;
  }

  public TankRailTypeEnum getEqTankRails() {
    return eqTankRails;
  }

  public void setEqTankRails(TankRailTypeEnum inValue) {
    eqTankRails = inValue;
  }

  public String getEqStrengthCode() {
    return eqStrengthCode;
  }

  public void setEqStrengthCode(String inValue) {
    eqStrengthCode = inValue;
  }

  public String getEqCscExpiration() {
    return eqCscExpiration;
  }

  public void setEqCscExpiration(String inValue) {
    eqCscExpiration = inValue;
  }

  public Date getEqBuildDate() {
    return eqBuildDate;
  }

  public void setEqBuildDate(Date inValue) {
    eqBuildDate = inValue;
  }

  private Boolean eqIsStarvent;

  public Boolean getEqIsStarvent() {
    return eqIsStarvent;
  }

  public void setEqIsStarvent(Boolean inValue) {
    eqIsStarvent = inValue;
  }

  public Date getEqChanged() {
    return eqChanged;
  }

  public void setEqChanged(Date inValue) {
    eqChanged = inValue;
  }

  public String getEqChanger() {
    return eqChanger;
  }

  public void setEqChanger(String inValue) {
    eqChanger = inValue;
  }

  public Point3D getEqLocPdsCoordinates() {
    return eqLocPdsCoordinates;
  }

  public void setEqLocPdsCoordinates(Point3D inValue) {
    eqLocPdsCoordinates = inValue;
  }

  /** The operator the equipment has in the thread's operator (its equipment state's), else the one it was given. */
  public ScopedBizUnit getEquipmentOperator() {
    EquipmentState eqs = EquipmentState.findEquipmentState(this, ContextHelper.getThreadOperator());
    return eqs != null && eqs.getEqsEqOperator() != null ? eqs.getEqsEqOperator() : equipmentOperator;
  }

  public void setEquipmentOperator(ScopedBizUnit inValue) {
    equipmentOperator = inValue;
  }

  /** The owner the equipment has in the thread's operator (its equipment state's), else the one it was given. */
  public ScopedBizUnit getEquipmentOwner() {
    EquipmentState eqs = EquipmentState.findEquipmentState(this, ContextHelper.getThreadOperator());
    return eqs != null && eqs.getEqsEqOwner() != null ? eqs.getEqsEqOwner() : equipmentOwner;
  }

  public void setEquipmentOwner(ScopedBizUnit inValue) {
    equipmentOwner = inValue;
  }

  public DataSourceEnum getEqDataSource() {
    return eqDataSource;
  }

  public void setEqDataSource(DataSourceEnum inValue) {
    eqDataSource = inValue;
  }

  public LifeCycleStateEnum getLifeCycleState() {
    return lifeCycleState;
  }

  public void setLifeCycleState(LifeCycleStateEnum inValue) {
    lifeCycleState = inValue;
  }

  /** Sets the full id and, for an id with an ISO 6346 check digit, the id without it and the check digit. */
  public void setEquipmentIdFields(String inIdFull) {
    eqIdFull = inIdFull;
    if (inIdFull != null && inIdFull.length() == 11 && EquipClassEnum.CONTAINER.equals(eqClass)) {
      eqIdNoCheckDigit = inIdFull.substring(0, 10);
      eqIdCheckDigit = inIdFull.substring(10);
    } else {
      eqIdNoCheckDigit = inIdFull;
      eqIdCheckDigit = null;
    }
  }

  public boolean isTareWeightUpdateAllowed() {
    return true;
  }

  public boolean isSafeWeightUpdateAllowed() {
    return true;
  }

  public void updateEqTareWtKg(Double inKg) {
    eqTareWeightKg = inKg;
  }

  public void updateEqSafeWtKg(Double inKg) {
    eqSafeWeightKg = inKg;
  }

  public void upgradeEqTareWeight(Double inKg, DataSourceEnum inDataSource) {
    eqTareWeightKg = inKg;
    eqDataSource = inDataSource;
  }

  public void upgradeEqType(String inEqTypeId, DataSourceEnum inDataSource) {
    setEqEquipType(EquipType.findOrCreateEquipType(inEqTypeId));
    eqDataSource = inDataSource;
  }

  /** Changes the type unless the data source of the existing type (by data quality) outranks the incoming one: here it never does. */
  public void upgradeEqType(String inEqTypeId, DataSourceEnum inDataSource, DataSourceEnum inExistingDqDataSource) {
    upgradeEqType(inEqTypeId, inDataSource);
  }

  public void updateDataSource(DataSourceEnum inDataSource) {
    eqDataSource = inDataSource;
  }

  public void updateEqLocPdsCoordinates(Point3D inCoordinates) {
    eqLocPdsCoordinates = inCoordinates;
  }

  public void setEqEquipType(EquipType inValue) {
    eqEquipType = inValue;
    if (inValue != null) {
      if (eqTareWeightKg == null) {
        eqTareWeightKg = inValue.getEqtypTareWeightKg();
      }
      if (eqSafeWeightKg == null) {
        eqSafeWeightKg = inValue.getEqtypSafeWeightKg();
      }
      if (eqHeightMm == null) {
        eqHeightMm = inValue.getEqtypHeightMm();
      }
      if (eqRfrType == null) {
        eqRfrType = inValue.getEqtypRfrType();
      }
    }
  }

  public static String getEqLookupKey(String inId) {
    return inId == null ? null : inId.trim().toUpperCase();
  }

  /** ISO 6346 check digit test for a container id; ids of other classes have no check digit. */
  public static boolean isCheckDigitCorrect(EquipClassEnum inClass, String inIdFull) {
    if (!EquipClassEnum.CONTAINER.equals(inClass)) {
      return true;
    }
    if (inIdFull == null || !inIdFull.matches("[A-Z]{4}\\d{7}")) {
      return false;
    }
    int sum = 0;
    for (int i = 0; i < 10; i++) {
      char c = inIdFull.charAt(i);
      int v = Character.isDigit(c) ? c - '0' : 10 + (c - 'A') + (c - 'A' + 10) / 11;
      sum += v << i;
    }
    return sum % 11 % 10 == inIdFull.charAt(10) - '0';
  }

  static Equipment find(String inEntity, String inId) {
    if (inId == null) {
      return null;
    }
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery(inEntity)
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqIdFull"), getEqLookupKey(inId))));
    return list.isEmpty() ? null : (Equipment) list.get(0);
  }

  static Equipment create(Equipment inEq, EquipClassEnum inClass, String inId, String inEqTypeId, DataSourceEnum inDataSource) {
    inEq.setEqClass(inClass);
    inEq.setEquipmentIdFields(getEqLookupKey(inId));
    EquipType type = inEqTypeId == null ? EquipType.getUnknownEquipType() : EquipType.findEquipType(inEqTypeId);
    if (type == null) {
      type = EquipType.createEquipType(inEqTypeId, inClass);
    }
    inEq.setEqEquipType(type);
    inEq.setEqDataSource(inDataSource);
    HibernateApi.getInstance().save(inEq);
    return inEq;
  }

  public static Equipment findEquipment(String inId) {
    Equipment eq = find("Container", inId);
    if (eq == null) {
      eq = find("Chassis", inId);
    }
    return eq != null ? eq : find("Accessory", inId);
  }

  public String toString() {
    return eqIdFull;
  }

  public String getEquipmentOwnerId() {
    return getEquipmentOwner() == null ? null : getEquipmentOwner().getBzuId();
  }

  public Object getField(MetafieldId inField) {
    return getFieldValue(inField);
  }

  /** Whether the equipment is the chassis a CHE (a truck) has attached. */
  public static boolean isAttachedToChe(String inEqId) {
    return !HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Che")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cheAttachedChassisId"), inEqId))).isEmpty();
  }
}
