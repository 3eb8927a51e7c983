/*
 * Holds the persisted fields of an archived equipment damages record: its own key, a second key,
 * the owning entity's name and key, audit fields and the list of archived damage items.
 * getPrimaryKey, equals and hashCode all work off arDmgsGkey, with object identity standing in
 * while it is null. ArchiveUnitEquipDamages extends it without overriding anything here, and
 * routes item lists through its setArDmgsItems before they reach setArDmgsArItems.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public abstract class ArchiveUnitEquipDamagesHbr extends HibernatingEntity implements Serializable {


  private   Long              arDmgsGkey;
  private   Date              arDmgsArchiveDate;
  private   Long              arDmgsOriginalGkey;
  /**
   * Owner name and key are stored as two plain values rather than an object reference, so the
   * record names its owner without holding it.
   */
  private   String            arDmgsOwnerEntityName;
  private   Long              arDmgsOwnerEntityGkey;
  private   Date              arDmgsCreated;
  private   String            arDmgsCreator;
  private   Date              arDmgsChanged;
  private   String            arDmgsChanger;
  /**
   * Raw List; during a purge job the subclass fills it with ArchiveUnitEquipDamageItem objects,
   * otherwise it holds whatever list was passed in.
   */
  private   List              arDmgsArItems;

  public ArchiveUnitEquipDamagesHbr() {
  }

  public Serializable getPrimaryKey() {
    return getArDmgsGkey();
  }

  public boolean equals(Object o) {
    if (this == o)
    {
      return true;
    }

    // Records without a key are equal only to themselves, caught by the identity check above.
    final Object id = getArDmgsGkey();
    if (id == null)
    {
      return false;
    }

    if (!(o instanceof ArchiveUnitEquipDamagesHbr))
    {
      return false;
    }

    final ArchiveUnitEquipDamagesHbr that = (ArchiveUnitEquipDamagesHbr) o;
    return id.equals(that.getArDmgsGkey());
  }

  public int hashCode() {
    final Object id = getArDmgsGkey();
    // The hash switches from identity to the key's hash once a key is assigned, so records placed
    // in hash collections before that will no longer be found by hash.
    return (id == null) ? System.identityHashCode(this) : id.hashCode();
  }


  public Long getArDmgsGkey() {
    return arDmgsGkey;
  }

  public void setArDmgsGkey(Long p) {
    this.arDmgsGkey = p;
  }

  public Date getArDmgsArchiveDate() {
    return this.arDmgsArchiveDate;
  }

  public void setArDmgsArchiveDate(Date arDmgsArchiveDate) {
    this.arDmgsArchiveDate = arDmgsArchiveDate;
  }
  
  public Long getArDmgsOriginalGkey() {
    return this.arDmgsOriginalGkey;
  }
  
  public void setArDmgsOriginalGkey(Long arDmgsOriginalGkey) {
    this.arDmgsOriginalGkey = arDmgsOriginalGkey;
  }
  

  public String getArDmgsOwnerEntityName() {
    return arDmgsOwnerEntityName;
  }

  public void setArDmgsOwnerEntityName(String p) {
    this.arDmgsOwnerEntityName = p;
  }

  public Long getArDmgsOwnerEntityGkey() {
    return arDmgsOwnerEntityGkey;
  }

  public void setArDmgsOwnerEntityGkey(Long p) {
    this.arDmgsOwnerEntityGkey = p;
  }

  public Date getArDmgsCreated() {
    return arDmgsCreated;
  }

  public void setArDmgsCreated(Date p) {
    this.arDmgsCreated = p;
  }

  public String getArDmgsCreator() {
    return arDmgsCreator;
  }

  public void setArDmgsCreator(String p) {
    this.arDmgsCreator = p;
  }

  public Date getArDmgsChanged() {
    return arDmgsChanged;
  }

  public void setArDmgsChanged(Date p) {
    this.arDmgsChanged = p;
  }

  public String getArDmgsChanger() {
    return arDmgsChanger;
  }

  public void setArDmgsChanger(String p) {
    this.arDmgsChanger = p;
  }

 // collection of ArchiveUnitEquipDamageItem objects
  public List getArDmgsArItems() {
    return arDmgsArItems;
  }

  /**
   * Stores the caller's list itself without copying, so later changes to that list show here;
   * ArchiveUnitEquipDamages.setArDmgsItems calls this after converting items.
   */
  public void setArDmgsArItems(List p) {
    this.arDmgsArItems = p;
  }

}
