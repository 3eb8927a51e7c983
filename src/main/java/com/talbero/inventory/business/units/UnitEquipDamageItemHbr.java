/*
 * Holds the persistent fields of one damage item and defines its identity by its gkey. Two items
 * are equal only when both carry the same non-null gkey, or when they are the same object. Sizes,
 * quantity, dates and text are plain values with no checks here, and the item points back to the
 * damages set it belongs to.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of one damage item.
 */
public abstract class UnitEquipDamageItemHbr extends HibernatingEntity implements Serializable {

  /**
   * Drives equals and hashCode. While it is null, an item is equal only to itself and hashes by
   * identity.
   */
  private Long dmgitemGkey;
  /**
   * Back-reference to the owning set; UnitEquipDamages.addDamageItem sets it before adding the
   * item to that set's list.
   */
  private UnitEquipDamages dmgitemDmgs;
  private EquipDamageType dmgitemType;
  private EqComponent dmgitemComponent;
  /**
   * May be null; UnitEquipDamages.getWorstSeverity skips a null severity, just as it skips NONE.
   */
  private EqDamageSeverityEnum dmgitemSeverity;
  private String dmgitemLocation;
  private Long dmgitemQuantity;
  /**
   * Length, width and depth are boxed, so null means not given; UnitEquipment.setUnitDamageVao
   * overwrites them only when the value holder carries the field.
   */
  private Double dmgitemLength;
  private Double dmgitemWidth;
  private Double dmgitemDepth;
  private Date dmgitemReported;
  private Date dmgitemRepaired;
  private String dmgitemDescription;

  public Serializable getPrimaryKey() {
    return getDmgitemGkey();
  }

  /**
   * Two unsaved items with null gkeys are never equal unless they are the same instance, so a list
   * remove or contains matches them by reference only.
   */
  public boolean equals(Object inObject) {
    if (this == inObject) {
      return true;
    }
    Object id = getDmgitemGkey();
    if (id == null || !(inObject instanceof UnitEquipDamageItemHbr)) {
      return false;
    }
    return id.equals(((UnitEquipDamageItemHbr) inObject).getDmgitemGkey());
  }

  /**
   * Matches equals: identity hash while the gkey is null, then the gkey's hash. Setting the gkey
   * while the item sits in a hash-based collection changes its hash.
   */
  public int hashCode() {
    Object id = getDmgitemGkey();
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getDmgitemGkey() {
    return dmgitemGkey;
  }

  public void setDmgitemGkey(Long inDmgitemGkey) {
    dmgitemGkey = inDmgitemGkey;
  }

  public UnitEquipDamages getDmgitemDmgs() {
    return dmgitemDmgs;
  }

  public void setDmgitemDmgs(UnitEquipDamages inDmgitemDmgs) {
    dmgitemDmgs = inDmgitemDmgs;
  }

  public EquipDamageType getDmgitemType() {
    return dmgitemType;
  }

  public void setDmgitemType(EquipDamageType inDmgitemType) {
    dmgitemType = inDmgitemType;
  }

  public EqComponent getDmgitemComponent() {
    return dmgitemComponent;
  }

  public void setDmgitemComponent(EqComponent inDmgitemComponent) {
    dmgitemComponent = inDmgitemComponent;
  }

  public EqDamageSeverityEnum getDmgitemSeverity() {
    return dmgitemSeverity;
  }

  public void setDmgitemSeverity(EqDamageSeverityEnum inDmgitemSeverity) {
    dmgitemSeverity = inDmgitemSeverity;
  }

  public String getDmgitemLocation() {
    return dmgitemLocation;
  }

  public void setDmgitemLocation(String inDmgitemLocation) {
    dmgitemLocation = inDmgitemLocation;
  }

  public Long getDmgitemQuantity() {
    return dmgitemQuantity;
  }

  public void setDmgitemQuantity(Long inDmgitemQuantity) {
    dmgitemQuantity = inDmgitemQuantity;
  }

  public Double getDmgitemLength() {
    return dmgitemLength;
  }

  public void setDmgitemLength(Double inDmgitemLength) {
    dmgitemLength = inDmgitemLength;
  }

  public Double getDmgitemWidth() {
    return dmgitemWidth;
  }

  public void setDmgitemWidth(Double inDmgitemWidth) {
    dmgitemWidth = inDmgitemWidth;
  }

  public Double getDmgitemDepth() {
    return dmgitemDepth;
  }

  public void setDmgitemDepth(Double inDmgitemDepth) {
    dmgitemDepth = inDmgitemDepth;
  }

  public Date getDmgitemReported() {
    return dmgitemReported;
  }

  public void setDmgitemReported(Date inDmgitemReported) {
    dmgitemReported = inDmgitemReported;
  }

  public Date getDmgitemRepaired() {
    return dmgitemRepaired;
  }

  public void setDmgitemRepaired(Date inDmgitemRepaired) {
    dmgitemRepaired = inDmgitemRepaired;
  }

  public String getDmgitemDescription() {
    return dmgitemDescription;
  }

  public void setDmgitemDescription(String inDmgitemDescription) {
    dmgitemDescription = inDmgitemDescription;
  }
}
