/*
 * Holds the persistent fields of one set of equipment damages: its own gkey, the owner given as an
 * entity name plus gkey, and the list of damage items. Equality and hashing go by the set's own
 * gkey, in the same way as for a single damage item.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.List;

/**
 * Persistent fields of a set of equipment damages, owned by one entity.
 */
public abstract class UnitEquipDamagesHbr extends HibernatingEntity implements Serializable {

  private Long dmgsGkey;
  /**
   * The owner is named by the pair of entity name and gkey, so the set can belong to entities of
   * different types, such as "Unit".
   */
  private String dmgsOwnerEntityName;
  private Long dmgsOwnerEntityGkey;
  /**
   * Raw list of damage items; it can be null here, and the subclass getter replaces a null with an
   * empty list.
   */
  private List dmgsItems;

  public Serializable getPrimaryKey() {
    return getDmgsGkey();
  }

  /**
   * Unsaved sets (null gkey) are equal only to themselves; saved sets are equal when their gkeys
   * match.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getDmgsGkey();
    if (id == null || !(inObject instanceof UnitEquipDamagesHbr)) {
      return false;
    }
    return id.equals(((UnitEquipDamagesHbr) inObject).getDmgsGkey());
  }

  public int hashCode() {
    Object id = getDmgsGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getDmgsGkey() {
    return dmgsGkey;
  }

  public void setDmgsGkey(Long inDmgsGkey) {
    dmgsGkey = inDmgsGkey;
  }

  public String getDmgsOwnerEntityName() {
    return dmgsOwnerEntityName;
  }

  public void setDmgsOwnerEntityName(String inDmgsOwnerEntityName) {
    dmgsOwnerEntityName = inDmgsOwnerEntityName;
  }

  public Long getDmgsOwnerEntityGkey() {
    return dmgsOwnerEntityGkey;
  }

  public void setDmgsOwnerEntityGkey(Long inDmgsOwnerEntityGkey) {
    dmgsOwnerEntityGkey = inDmgsOwnerEntityGkey;
  }

  public List getDmgsItems() {
    return dmgsItems;
  }

  public void setDmgsItems(List inDmgsItems) {
    dmgsItems = inDmgsItems;
  }
}
