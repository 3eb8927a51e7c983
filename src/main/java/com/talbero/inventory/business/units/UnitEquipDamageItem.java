/*
 * Records one damage to a piece of equipment as a saved, archivable entity. create fills the type,
 * component, severity and dates, hands the item to the given damages and then saves it. copy
 * duplicates the descriptive fields into a fresh instance that is neither saved nor attached.
 * isEquivalent compares only the type, component and severity fields. getValueObject exports all
 * fields, including the gkeys of the type and component references.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.util.Date;

/**
 * One damage of a piece of equipment: what kind, on which component, how bad, when reported and
 * repaired.
 */
public class UnitEquipDamageItem extends UnitEquipDamageItemHbr implements IArchiveable {

  /** A new item added to the damages, saved (with the damages when they are new). */
  public static UnitEquipDamageItem create(UnitEquipDamages inDamages, EquipDamageType inType, EqComponent inComponent,
                                           EqDamageSeverityEnum inSeverity, Date inReported, Date inRepaired) {
    // Location, quantity, dimensions and description stay unset here; only copy carries them over.
    UnitEquipDamageItem item = new UnitEquipDamageItem();
    item.setDmgitemType(inType);
    item.setDmgitemComponent(inComponent);
    item.setDmgitemSeverity(inSeverity);
    item.setDmgitemReported(inReported);
    item.setDmgitemRepaired(inRepaired);
    // The item goes to the damages before it is saved, and a null inDamages throws here before any
    // save.
    inDamages.addDamageItem(item);
    HibernateApi.getInstance().save(item);
    return item;
  }

  UnitEquipDamageItem copy() {
    // The gkey is not copied, and the copy is not saved or added to any damages, so the caller
    // decides where it belongs.
    UnitEquipDamageItem item = new UnitEquipDamageItem();
    item.setDmgitemType(getDmgitemType());
    item.setDmgitemComponent(getDmgitemComponent());
    item.setDmgitemSeverity(getDmgitemSeverity());
    item.setDmgitemLocation(getDmgitemLocation());
    item.setDmgitemQuantity(getDmgitemQuantity());
    item.setDmgitemLength(getDmgitemLength());
    item.setDmgitemWidth(getDmgitemWidth());
    item.setDmgitemDepth(getDmgitemDepth());
    item.setDmgitemReported(getDmgitemReported());
    item.setDmgitemRepaired(getDmgitemRepaired());
    item.setDmgitemDescription(getDmgitemDescription());
    return item;
  }

  /** Same type, component and severity. */
  public boolean isEquivalent(UnitEquipDamageItem inOther) {
    // Location, dimensions and dates are ignored, so a repaired and an unrepaired item with the
    // same type, component and severity match, as do two items whose severities are both null.
    return inOther != null && same(getDmgitemType(), inOther.getDmgitemType()) && same(getDmgitemComponent(), inOther.getDmgitemComponent())
        && same(getDmgitemSeverity(), inOther.getDmgitemSeverity());
  }

  private static boolean same(Object inA, Object inB) {
    // Null matches only null; otherwise the left object's equals decides.
    return inA == null ? inB == null : inA.equals(inB);
  }

  public ValueObject getValueObject() {
    ValueObject vo = new ValueObject("UnitEquipDamageItem");
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemGkey"), getDmgitemGkey());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemType"), getDmgitemType());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemComponent"), getDmgitemComponent());
    // Besides the reference objects themselves, their gkeys go out under the reference fields,
    // null when the reference is absent.
    vo.setFieldValue(ArgoRefField.EQDMGTYP_GKEY, getDmgitemType() == null ? null : getDmgitemType().getEqdmgtypGkey());
    vo.setFieldValue(ArgoRefField.EQCMP_GKEY, getDmgitemComponent() == null ? null : getDmgitemComponent().getEqcmpGkey());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemSeverity"), getDmgitemSeverity());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemReported"), getDmgitemReported());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemRepaired"), getDmgitemRepaired());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemQuantity"), getDmgitemQuantity());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemLength"), getDmgitemLength());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemWidth"), getDmgitemWidth());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemDepth"), getDmgitemDepth());
    vo.setFieldValue(MetafieldIdFactory.valueOf("dmgitemLocation"), getDmgitemLocation());
    return vo;
  }

  @Override
  public String toString() {
    // Severity shows as its key; with none the text reads DamageItem[T:C:null].
    return "DamageItem[" + getDmgitemType() + ":" + getDmgitemComponent() + ":" + (getDmgitemSeverity() == null ? null : getDmgitemSeverity().getKey()) + "]";
  }

  public Class getArchiveClass() {
    return ArchiveUnitEquipDamageItem.class;
  }

  /**
   * Answers true for every item, with no check of its state.
   */
  public boolean doArchive() {
    return true;
  }
}
