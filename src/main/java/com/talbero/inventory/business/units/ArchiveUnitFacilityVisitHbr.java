package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public abstract class ArchiveUnitFacilityVisitHbr extends HibernatingEntity implements Serializable {

  private Long arUfvGkey;

  public Serializable getPrimaryKey() {
    return getArUfvGkey();
  }

  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getArUfvGkey();
    if (id == null || !(inObject instanceof ArchiveUnitFacilityVisitHbr)) {
      return false;
    }
    return id.equals(((ArchiveUnitFacilityVisitHbr) inObject).getArUfvGkey());
  }

  public int hashCode() {
    Object id = getArUfvGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getArUfvGkey() {
    return arUfvGkey;
  }

  public void setArUfvGkey(Long inArUfvGkey) {
    arUfvGkey = inArUfvGkey;
  }
}
