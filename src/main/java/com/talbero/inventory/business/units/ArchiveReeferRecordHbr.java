package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

public abstract class ArchiveReeferRecordHbr extends HibernatingEntity implements Serializable {

  private Long arRfrecGkey;

  public Serializable getPrimaryKey() {
    return getArRfrecGkey();
  }

  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getArRfrecGkey();
    if (id == null || !(inObject instanceof ArchiveReeferRecordHbr)) {
      return false;
    }
    return id.equals(((ArchiveReeferRecordHbr) inObject).getArRfrecGkey());
  }

  public int hashCode() {
    Object id = getArRfrecGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getArRfrecGkey() {
    return arRfrecGkey;
  }

  public void setArRfrecGkey(Long inArRfrecGkey) {
    arRfrecGkey = inArRfrecGkey;
  }
}
