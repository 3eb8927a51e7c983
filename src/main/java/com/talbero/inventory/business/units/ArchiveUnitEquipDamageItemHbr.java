/*
 * Holds the persisted fields of one archived equipment damage item as a plain bean that extends
 * HibernatingEntity, with one getter and setter per field and no other logic. Identity rests on
 * the key arDmgitemGkey: getPrimaryKey returns it, and equals and hashCode compare it, falling
 * back to object identity while it is null. Each item points back to its parent
 * ArchiveUnitEquipDamages through arDmgitemDmgs, which that parent sets on every item it clones
 * during a purge job.
 */
package com.talbero.inventory.business.units;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Abstract, so only subclasses are ever instantiated; Serializable lets instances be written with
 * Java serialization.
 */
public abstract class ArchiveUnitEquipDamageItemHbr extends HibernatingEntity implements Serializable {


  /**
   * Key of this archive row; it stays null until assigned, and equals and hashCode both change
   * behaviour depending on whether it is set.
   */
  private   Long                  arDmgitemGkey;
  private   Date                  arDmgitemArchiveDate;
  /**
   * A second key, kept separate from arDmgitemGkey; equals and hashCode ignore it.
   */
  private   Long                  arDmgitemOriginalGkey;
  private   String                arDmgitemTypeId;
  private   String                arDmgitemComponentId;
  private   String                arDmgitemLocation;
  /**
   * Quantity and the three dimensions below are boxed types, so each can be null when not
   * recorded, and callers that unbox them must check first.
   */
  private   Long                  arDmgitemQuantity;
  private   Double                arDmgitemLength;
  private   Double                arDmgitemWidth;
  private   Double                arDmgitemDepth;
  private   EqDamageSeverityEnum  arDmgitemSeverity;
  private   Date                  arDmgitemReported;
  private   Date                  arDmgitemRepaired;
  private   String                arDmgitemDescription;
  private   Date                  arDmgitemCreated;
  private   String                arDmgitemCreator;
  private   Date                  arDmgitemChanged;
  private   String                arDmgitemChanger;
  /**
   * Back-reference to the owning archive damages record; ArchiveUnitEquipDamages.setArDmgsItems
   * sets it on each clone it builds during a purge job.
   */
  private   ArchiveUnitEquipDamages arDmgitemDmgs;

  public ArchiveUnitEquipDamageItemHbr() {
  }

  /**
   * Exposes the gkey as the generic key, so it is null for a row that has not been given a key
   * yet.
   */
  public Serializable getPrimaryKey() {
    return getArDmgitemGkey();
  }

  public boolean equals(Object o) {
    if (this == o)
    {
      return true;
    }

    // A row without a key equals only itself (caught by the identity check above), so two unsaved
    // items with identical data stay distinct.
    final Object id = getArDmgitemGkey();
    if (id == null)
    {
      return false;
    }

    // instanceof also rejects null and accepts any subclass, so keys are compared across
    // subclasses.
    if (!(o instanceof ArchiveUnitEquipDamageItemHbr))
    {
      return false;
    }

    final ArchiveUnitEquipDamageItemHbr that = (ArchiveUnitEquipDamageItemHbr) o;
    // Long.equals compares values, so two separately loaded objects that both hold key 42 are
    // equal.
    return id.equals(that.getArDmgitemGkey());
  }

  public int hashCode() {
    final Object id = getArDmgitemGkey();
    // Identity hash for unsaved rows, matching equals; once a key is set the hash becomes the
    // key's hash (42 for key 42), so an item put in a hash set before it has a key hashes
    // differently afterwards.
    return (id == null) ? System.identityHashCode(this) : id.hashCode();
  }


  public Long getArDmgitemGkey() {
    return arDmgitemGkey;
  }

  public void setArDmgitemGkey(Long p) {
    this.arDmgitemGkey = p;
  }

  public Date getArDmgitemArchiveDate() {
    return this.arDmgitemArchiveDate;
  }

  public void setArDmgitemArchiveDate(Date arDmgitemArchiveDate) {
    this.arDmgitemArchiveDate = arDmgitemArchiveDate;
  }
  
  public Long getArDmgitemOriginalGkey() {
    return this.arDmgitemOriginalGkey;
  }
  
  public void setArDmgitemOriginalGkey(Long arDmgitemOriginalGkey) {
    this.arDmgitemOriginalGkey = arDmgitemOriginalGkey;
  }
  

  public String getArDmgitemTypeId() {
    return arDmgitemTypeId;
  }

  public void setArDmgitemTypeId(String p) {
    this.arDmgitemTypeId = p;
  }

  public String getArDmgitemComponentId() {
    return arDmgitemComponentId;
  }

  public void setArDmgitemComponentId(String p) {
    this.arDmgitemComponentId = p;
  }

  public String getArDmgitemLocation() {
    return arDmgitemLocation;
  }

  public void setArDmgitemLocation(String p) {
    this.arDmgitemLocation = p;
  }

  public Long getArDmgitemQuantity() {
    return arDmgitemQuantity;
  }

  public void setArDmgitemQuantity(Long p) {
    this.arDmgitemQuantity = p;
  }

  public Double getArDmgitemLength() {
    return arDmgitemLength;
  }

  public void setArDmgitemLength(Double p) {
    this.arDmgitemLength = p;
  }

  public Double getArDmgitemWidth() {
    return arDmgitemWidth;
  }

  public void setArDmgitemWidth(Double p) {
    this.arDmgitemWidth = p;
  }

  public Double getArDmgitemDepth() {
    return arDmgitemDepth;
  }

  public void setArDmgitemDepth(Double p) {
    this.arDmgitemDepth = p;
  }

  public EqDamageSeverityEnum getArDmgitemSeverity() {
    return arDmgitemSeverity;
  }

  public void setArDmgitemSeverity(EqDamageSeverityEnum p) {
    this.arDmgitemSeverity = p;
  }

  public Date getArDmgitemReported() {
    return arDmgitemReported;
  }

  public void setArDmgitemReported(Date p) {
    this.arDmgitemReported = p;
  }

  public Date getArDmgitemRepaired() {
    return arDmgitemRepaired;
  }

  public void setArDmgitemRepaired(Date p) {
    this.arDmgitemRepaired = p;
  }

  public String getArDmgitemDescription() {
    return arDmgitemDescription;
  }

  public void setArDmgitemDescription(String p) {
    this.arDmgitemDescription = p;
  }

  public Date getArDmgitemCreated() {
    return arDmgitemCreated;
  }

  public void setArDmgitemCreated(Date p) {
    this.arDmgitemCreated = p;
  }

  public String getArDmgitemCreator() {
    return arDmgitemCreator;
  }

  public void setArDmgitemCreator(String p) {
    this.arDmgitemCreator = p;
  }

  public Date getArDmgitemChanged() {
    return arDmgitemChanged;
  }

  public void setArDmgitemChanged(Date p) {
    this.arDmgitemChanged = p;
  }

  public String getArDmgitemChanger() {
    return arDmgitemChanger;
  }

  public void setArDmgitemChanger(String p) {
    this.arDmgitemChanger = p;
  }

  public ArchiveUnitEquipDamages getArDmgitemDmgs() {
    return arDmgitemDmgs;
  }

  /**
   * Plain assignment; it does not add this item to the parent's arDmgsArItems list, so callers
   * keep both sides in step themselves.
   */
  public void setArDmgitemDmgs(ArchiveUnitEquipDamages p) {
    this.arDmgitemDmgs = p;
  }

}
