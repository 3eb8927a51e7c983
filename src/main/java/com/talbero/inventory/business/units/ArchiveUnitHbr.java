package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public abstract class ArchiveUnitHbr extends HibernatingEntity implements Serializable {

  private Long arUnitGkey;

  public Serializable getPrimaryKey() {
    return getArUnitGkey();
  }

  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getArUnitGkey();
    if (id == null || !(inObject instanceof ArchiveUnitHbr)) {
      return false;
    }
    return id.equals(((ArchiveUnitHbr) inObject).getArUnitGkey());
  }

  public int hashCode() {
    Object id = getArUnitGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getArUnitGkey() {
    return arUnitGkey;
  }

  public void setArUnitGkey(Long inArUnitGkey) {
    arUnitGkey = inArUnitGkey;
  }
}
