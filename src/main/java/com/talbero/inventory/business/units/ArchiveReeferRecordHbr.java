/*
 * Holds the persistent state of an archived reefer record: its own gkey, the time it was archived
 * and the archive unit it belongs to. Identity rests on the gkey alone, through getPrimaryKey,
 * equals and hashCode.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of the archive copy of a reefer record.
 */
public abstract class ArchiveReeferRecordHbr extends HibernatingEntity implements Serializable {

  private Long arRfrecGkey;
  private Date arRfrecArchiveDate;
  /**
   * Only this side of the link is held here; setting it does not add the record to the unit's
   * arUnitArReeferRecordSet.
   */
  private ArchiveUnit arRfrecUnit;

  public Serializable getPrimaryKey() {
    return getArRfrecGkey();
  }

  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getArRfrecGkey();
    // An instance without a gkey is equal only to itself.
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

  public Date getArRfrecArchiveDate() {
    return arRfrecArchiveDate;
  }

  public void setArRfrecArchiveDate(Date inArRfrecArchiveDate) {
    arRfrecArchiveDate = inArRfrecArchiveDate;
  }

  public ArchiveUnit getArRfrecUnit() {
    return arRfrecUnit;
  }

  public void setArRfrecUnit(ArchiveUnit inArRfrecUnit) {
    arRfrecUnit = inArRfrecUnit;
  }
}
