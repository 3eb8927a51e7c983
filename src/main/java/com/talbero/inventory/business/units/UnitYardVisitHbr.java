/*
 * Holds the persisted fields of a unit yard visit, identified by its gkey, which also serves as
 * its primary key. Equality and hash code follow the gkey once it is set; before that, they follow
 * object identity only.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.model.Yard;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/**
 * Persistent fields of a unit yard visit: the part of a facility visit spent in one yard.
 */
public abstract class UnitYardVisitHbr extends HibernatingEntity implements Serializable {

  private Long uyvGkey;
  private UnitFacilityVisit uyvUfv;
  private Yard uyvYard;
  private Long uyvPkey;
  private Long uyvSeq;

  public Serializable getPrimaryKey() {
    return getUyvGkey();
  }

  /**
   * Two distinct instances without a gkey are never equal, even when all their other fields match.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getUyvGkey();
    if (id == null || !(inObject instanceof UnitYardVisitHbr)) {
      return false;
    }
    return id.equals(((UnitYardVisitHbr) inObject).getUyvGkey());
  }

  /**
   * The hash code changes from the identity hash to the gkey's hash when the gkey is set, so do
   * not keep an unsaved instance in a hash-based collection across that change.
   */
  public int hashCode() {
    Object id = getUyvGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getUyvGkey() {
    return uyvGkey;
  }

  public void setUyvGkey(Long inUyvGkey) {
    uyvGkey = inUyvGkey;
  }

  public UnitFacilityVisit getUyvUfv() {
    return uyvUfv;
  }

  public void setUyvUfv(UnitFacilityVisit inUyvUfv) {
    uyvUfv = inUyvUfv;
  }

  public Yard getUyvYard() {
    return uyvYard;
  }

  public void setUyvYard(Yard inUyvYard) {
    uyvYard = inUyvYard;
  }

  public Long getUyvPkey() {
    return uyvPkey;
  }

  public void setUyvPkey(Long inUyvPkey) {
    uyvPkey = inUyvPkey;
  }

  public Long getUyvSeq() {
    return uyvSeq;
  }

  public void setUyvSeq(Long inUyvSeq) {
    uyvSeq = inUyvSeq;
  }
}
