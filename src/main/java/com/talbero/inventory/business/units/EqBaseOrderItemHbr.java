/*
 * Holds one order line: its key, its parent order, and the equipment type, condition, grade and
 * weight limits it asks for. EqBaseOrderItem reads the type, condition and grade to check units
 * against the line and to build the line's attribute text, and the key decides identity.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.EquipCondition;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of an equipment order item.
 */
public abstract class EqBaseOrderItemHbr extends HibernatingEntity implements Serializable {

  private Long eqboiGkey;
  private EqBaseOrder eqboiOrder;
  /**
   * When null, EqBaseOrderItem skips the equipment type check on load-out. The check is also
   * skipped when the unit has no primary equipment or that equipment has no type.
   */
  private EquipType eqoiSampleEquipType;
  /**
   * When null, any unit equipment passes EqBaseOrderItem's condition check; otherwise it must
   * equal the unit equipment's condition.
   */
  private EquipCondition eqoiEqCondition;
  /**
   * When null, any grade passes; otherwise it must equal the unit equipment's grade. In the
   * attribute text, a line with no type and only a condition gives a leading space before the
   * condition id, which the final trim removes, so the text starts with the id itself.
   */
  private EquipGrade eqoiEqGrade;
  private Double eqoiSafeWeightMin;
  private Double eqoiTareWeightMax;

  public Serializable getPrimaryKey() {
    return getEqboiGkey();
  }

  /**
   * Follows the same key rule as the order: instances are equal only when they are the same object
   * or share a non-null key.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getEqboiGkey();
    if (id == null || !(inObject instanceof EqBaseOrderItemHbr)) {
      return false;
    }
    return id.equals(((EqBaseOrderItemHbr) inObject).getEqboiGkey());
  }

  public int hashCode() {
    Object id = getEqboiGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getEqboiGkey() {
    return eqboiGkey;
  }

  public void setEqboiGkey(Long inEqboiGkey) {
    eqboiGkey = inEqboiGkey;
  }

  public EqBaseOrder getEqboiOrder() {
    return eqboiOrder;
  }

  public void setEqboiOrder(EqBaseOrder inEqboiOrder) {
    eqboiOrder = inEqboiOrder;
  }

  public EquipType getEqoiSampleEquipType() {
    return eqoiSampleEquipType;
  }

  public void setEqoiSampleEquipType(EquipType inEqoiSampleEquipType) {
    eqoiSampleEquipType = inEqoiSampleEquipType;
  }

  public EquipCondition getEqoiEqCondition() {
    return eqoiEqCondition;
  }

  public void setEqoiEqCondition(EquipCondition inEqoiEqCondition) {
    eqoiEqCondition = inEqoiEqCondition;
  }

  public EquipGrade getEqoiEqGrade() {
    return eqoiEqGrade;
  }

  public void setEqoiEqGrade(EquipGrade inEqoiEqGrade) {
    eqoiEqGrade = inEqoiEqGrade;
  }

  public Double getEqoiSafeWeightMin() {
    return eqoiSafeWeightMin;
  }

  public void setEqoiSafeWeightMin(Double inEqoiSafeWeightMin) {
    eqoiSafeWeightMin = inEqoiSafeWeightMin;
  }

  public Double getEqoiTareWeightMax() {
    return eqoiTareWeightMax;
  }

  public void setEqoiTareWeightMax(Double inEqoiTareWeightMax) {
    eqoiTareWeightMax = inEqoiTareWeightMax;
  }
}
