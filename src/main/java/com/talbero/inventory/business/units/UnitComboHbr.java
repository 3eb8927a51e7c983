package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Set;

/**
 * This class will act as a wrapper around a set of units to create a unit combo. This is for handling of unit combos.
 */
public abstract class UnitComboHbr extends HibernatingEntity implements Serializable {

  private Long ucGkey;
  private Set ucUnits;

  //-----------------------------------------------------------------------
  // Methods required by HB
  //-----------------------------------------------------------------------
  public UnitComboHbr() {
  }

  public Serializable getPrimaryKey() {

    return getUcGkey();
  }

  /**
   * Identity is the generated key. An unsaved instance (null key) equals only itself and hashes by
   * identity, so its hash changes once the key is assigned.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getUcGkey();
    if (id == null) {
      return false;
    }
    if (!(inObject instanceof UnitComboHbr)) {
      return false;
    }
    UnitComboHbr that = (UnitComboHbr) inObject;
    return id.equals(that.getUcGkey());
  }

  public int hashCode() {
    Object id = getUcGkey();
    return (id == null) ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getUcGkey() {
    return ucGkey;
  }

  protected void setUcGkey(Long inUcGkey) {
    ucGkey = inUcGkey;
  }

  /**
   * The units that make up this combo.
   */
  public Set getUcUnits() {
    return ucUnits;
  }

  protected void setUcUnits(Set inUnits) {
    ucUnits = inUnits;
  }
}
