/*
 * Holds the persistent state of an archived unit combo: its own gkey, the gkey of the live combo
 * it copies, the archive time and its set of archive units. Equality and hashing use only the own
 * gkey.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * Persistent fields of an archived unit combo.
 */
public abstract class ArchiveUnitComboHbr extends HibernatingEntity implements Serializable {

  private Long arUcGkey;
  /**
   * Distinct from arUcGkey: this holds the live combo's key, which findbyOriginalGkey queries on.
   */
  private Long arUcOriginalGkey;
  private Date arUcArchiveDate;
  /**
   * Raw Set, so the compiler does not check the element type. The getter hands out this same
   * instance, not a copy.
   */
  private Set arUcArchiveUnits;

  public Serializable getPrimaryKey() {
    return getArUcGkey();
  }

  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getArUcGkey();
    if (id == null || !(inObject instanceof ArchiveUnitComboHbr)) {
      return false;
    }
    return id.equals(((ArchiveUnitComboHbr) inObject).getArUcGkey());
  }

  public int hashCode() {
    Object id = getArUcGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getArUcGkey() {
    return arUcGkey;
  }

  public void setArUcGkey(Long inArUcGkey) {
    arUcGkey = inArUcGkey;
  }

  public Long getArUcOriginalGkey() {
    return arUcOriginalGkey;
  }

  public void setArUcOriginalGkey(Long inArUcOriginalGkey) {
    arUcOriginalGkey = inArUcOriginalGkey;
  }

  public Date getArUcArchiveDate() {
    return arUcArchiveDate;
  }

  public void setArUcArchiveDate(Date inArUcArchiveDate) {
    arUcArchiveDate = inArUcArchiveDate;
  }

  public Set getArUcArchiveUnits() {
    return arUcArchiveUnits;
  }

  public void setArUcArchiveUnits(Set inArUcArchiveUnits) {
    arUcArchiveUnits = inArUcArchiveUnits;
  }
}
