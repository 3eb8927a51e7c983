package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of an equipment order item.
 */
public abstract class EqBaseOrderItemHbr extends HibernatingEntity implements Serializable {

  private Long eqboiGkey;
  private EqBaseOrder eqboiOrder;

  public Serializable getPrimaryKey() {
    return getEqboiGkey();
  }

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
}
