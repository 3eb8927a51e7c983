/*
 * Holds an equipment order's key, number, sub type, purpose and two tallies, and bases the order's
 * identity on its generated key. EqBaseOrder does its tally counting through these accessors and
 * reads a null tally as zero.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.OrderPurpose;
import com.talbero.argo.business.atoms.EquipmentOrderSubTypeEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of an equipment order (booking, EDO, ERO...).
 */
public abstract class EqBaseOrderHbr extends HibernatingEntity implements Serializable {

  private Long eqboGkey;
  private String eqboNbr;
  private EquipmentOrderSubTypeEnum eqboSubType;
  /**
   * Counts the units received against the order. It stays null until first incremented, and
   * EqBaseOrder's decrement only runs while the count is above zero.
   */
  private Long eqboTallyRcv;
  private Long eqboTallyUe;
  private OrderPurpose eqoOrderPurpose;

  public Serializable getPrimaryKey() {
    return getEqboGkey();
  }

  /**
   * Two instances match only when they are the same object or both carry the same non-null key, so
   * an unsaved order equals only itself. EqBaseOrder.decrementTallyRcv relies on this to recognise
   * a unit's departure order.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getEqboGkey();
    if (id == null || !(inObject instanceof EqBaseOrderHbr)) {
      return false;
    }
    return id.equals(((EqBaseOrderHbr) inObject).getEqboGkey());
  }

  /**
   * Uses the identity hash while the key is null, which agrees with equals treating every unsaved
   * instance as distinct.
   */
  public int hashCode() {
    Object id = getEqboGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getEqboGkey() {
    return eqboGkey;
  }

  public void setEqboGkey(Long inEqboGkey) {
    eqboGkey = inEqboGkey;
  }

  public String getEqboNbr() {
    return eqboNbr;
  }

  public void setEqboNbr(String inEqboNbr) {
    eqboNbr = inEqboNbr;
  }

  public EquipmentOrderSubTypeEnum getEqboSubType() {
    return eqboSubType;
  }

  public void setEqboSubType(EquipmentOrderSubTypeEnum inEqboSubType) {
    eqboSubType = inEqboSubType;
  }

  public Long getEqboTallyRcv() {
    return eqboTallyRcv;
  }

  public void setEqboTallyRcv(Long inEqboTallyRcv) {
    eqboTallyRcv = inEqboTallyRcv;
  }

  public Long getEqboTallyUe() {
    return eqboTallyUe;
  }

  public void setEqboTallyUe(Long inEqboTallyUe) {
    eqboTallyUe = inEqboTallyUe;
  }

  public OrderPurpose getEqoOrderPurpose() {
    return eqoOrderPurpose;
  }

  public void setEqoOrderPurpose(OrderPurpose inEqoOrderPurpose) {
    eqoOrderPurpose = inEqoOrderPurpose;
  }
}
