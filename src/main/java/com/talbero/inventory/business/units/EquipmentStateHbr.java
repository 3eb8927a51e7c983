/*
 * Holds one equipment's state within one operator: the equipment and operator that identify it,
 * the business units acting as its operator, owner and previous operator, and its grade, damages
 * and last position. EquipmentState looks a record up by the equipment and operator pair, creates
 * one when none exists, and then fills or merges these fields. The generated key decides identity.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.Operator;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;

/**
 * Persistent fields of the state of one piece of equipment within an operator.
 */
public abstract class EquipmentStateHbr extends HibernatingEntity implements Serializable {

  private Long eqsGkey;
  /**
   * Together with eqsOperator, forms the pair that EquipmentState.findEquipmentState queries on;
   * when several records match, the first one returned is used.
   */
  private Equipment eqsEquipment;
  private Operator eqsOperator;
  /**
   * Overrides the equipment's own operator: EquipmentState.getEqOperator returns this when it is
   * set and otherwise falls back to Equipment.getEquipmentOperator. The owner below works the same
   * way with getEqOwner.
   */
  private ScopedBizUnit eqsEqOperator;
  private ScopedBizUnit eqsEqOwner;
  /**
   * Set only by upgradeEquipmentOperator, and only when the new operator differs from the current
   * one, so applying the same operator again leaves it unchanged.
   */
  private ScopedBizUnit eqsEqPreviousOperator;
  /**
   * Copied together with the damages from a unit equipment when a state is built from it;
   * mergeWith fills it only while it is null.
   */
  private EquipGrade eqsGradeID;
  private String eqsFlexString01;
  private String eqsOffhireLocation;
  /**
   * mergeWith copies this together with the position name, under the single test that the name is
   * null, so the two are taken over as a pair.
   */
  private LocTypeEnum eqsLastPosLocType;
  private String eqsLastPosName;
  /**
   * EquipmentState.getEqsDamageSeverity reads the severity from the active unit rather than from
   * this field.
   */
  private EqDamageSeverityEnum eqsObsoleteDamageSeverity;
  private UnitEquipDamages eqsDamages;

  public Serializable getPrimaryKey() {
    return getEqsGkey();
  }

  /**
   * Identity follows the generated key, so an instance without a key equals only itself.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getEqsGkey();
    if (id == null || !(inObject instanceof EquipmentStateHbr)) {
      return false;
    }
    return id.equals(((EquipmentStateHbr) inObject).getEqsGkey());
  }

  public int hashCode() {
    Object id = getEqsGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getEqsGkey() {
    return eqsGkey;
  }

  public void setEqsGkey(Long inEqsGkey) {
    eqsGkey = inEqsGkey;
  }

  public Equipment getEqsEquipment() {
    return eqsEquipment;
  }

  public void setEqsEquipment(Equipment inEqsEquipment) {
    eqsEquipment = inEqsEquipment;
  }

  public Operator getEqsOperator() {
    return eqsOperator;
  }

  public void setEqsOperator(Operator inEqsOperator) {
    eqsOperator = inEqsOperator;
  }

  public ScopedBizUnit getEqsEqOperator() {
    return eqsEqOperator;
  }

  public void setEqsEqOperator(ScopedBizUnit inEqsEqOperator) {
    eqsEqOperator = inEqsEqOperator;
  }

  public ScopedBizUnit getEqsEqOwner() {
    return eqsEqOwner;
  }

  public void setEqsEqOwner(ScopedBizUnit inEqsEqOwner) {
    eqsEqOwner = inEqsEqOwner;
  }

  public ScopedBizUnit getEqsEqPreviousOperator() {
    return eqsEqPreviousOperator;
  }

  public void setEqsEqPreviousOperator(ScopedBizUnit inEqsEqPreviousOperator) {
    eqsEqPreviousOperator = inEqsEqPreviousOperator;
  }

  public EquipGrade getEqsGradeID() {
    return eqsGradeID;
  }

  public void setEqsGradeID(EquipGrade inEqsGradeID) {
    eqsGradeID = inEqsGradeID;
  }

  public String getEqsFlexString01() {
    return eqsFlexString01;
  }

  public void setEqsFlexString01(String inEqsFlexString01) {
    eqsFlexString01 = inEqsFlexString01;
  }

  public String getEqsOffhireLocation() {
    return eqsOffhireLocation;
  }

  public void setEqsOffhireLocation(String inEqsOffhireLocation) {
    eqsOffhireLocation = inEqsOffhireLocation;
  }

  public LocTypeEnum getEqsLastPosLocType() {
    return eqsLastPosLocType;
  }

  public void setEqsLastPosLocType(LocTypeEnum inEqsLastPosLocType) {
    eqsLastPosLocType = inEqsLastPosLocType;
  }

  public String getEqsLastPosName() {
    return eqsLastPosName;
  }

  public void setEqsLastPosName(String inEqsLastPosName) {
    eqsLastPosName = inEqsLastPosName;
  }

  public EqDamageSeverityEnum getEqsObsoleteDamageSeverity() {
    return eqsObsoleteDamageSeverity;
  }

  public void setEqsObsoleteDamageSeverity(EqDamageSeverityEnum inEqsObsoleteDamageSeverity) {
    eqsObsoleteDamageSeverity = inEqsObsoleteDamageSeverity;
  }

  public UnitEquipDamages getEqsDamages() {
    return eqsDamages;
  }

  public void setEqsDamages(UnitEquipDamages inEqsDamages) {
    eqsDamages = inEqsDamages;
  }
}
