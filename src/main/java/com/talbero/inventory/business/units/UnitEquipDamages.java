package com.talbero.inventory.business.units;

import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.persistence.IArchiveable;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The damages of a piece of equipment, owned by the entity (unit equipment or equipment state) named
 * by owner entity name and gkey.
 */
public class UnitEquipDamages extends UnitEquipDamagesHbr implements IArchiveable {

  /** Damages shown on screen before they are saved; not persisted. */
  private transient ValueHolder[] _itemsVao;

  /** New damages without items; saved when their owner is saved. */
  public static UnitEquipDamages create() {
    UnitEquipDamages damages = new UnitEquipDamages();
    damages.setDmgsItems(new ArrayList());
    return damages;
  }

  public List getDmgsItems() {
    if (super.getDmgsItems() == null) {
      setDmgsItems(new ArrayList());
    }
    return super.getDmgsItems();
  }

  public Iterator<UnitEquipDamageItem> getDamageItemsIterator() {
    return getDmgsItems().iterator();
  }

  public UnitEquipDamageItem addDamageItem(EquipDamageType inType, EqComponent inComponent, EqDamageSeverityEnum inSeverity, Date inReported,
                                           Date inRepaired) {
    return UnitEquipDamageItem.create(this, inType, inComponent, inSeverity, inReported, inRepaired);
  }

  public void addDamageItem(UnitEquipDamageItem inItem) {
    inItem.setDmgitemDmgs(this);
    getDmgsItems().add(inItem);
  }

  public void deleteDamageItem(UnitEquipDamageItem inItem) {
    getDmgsItems().remove(inItem);
  }

  public void deleteAllDamageItems() {
    getDmgsItems().clear();
  }

  /** The worst severity of the items: NONE without items. */
  public EqDamageSeverityEnum getWorstSeverity() {
    EqDamageSeverityEnum worst = EqDamageSeverityEnum.NONE;
    for (Object o : getDmgsItems()) {
      EqDamageSeverityEnum sev = ((UnitEquipDamageItem) o).getDmgitemSeverity();
      if (EqDamageSeverityEnum.MAJOR.equals(sev)) {
        return sev;
      }
      if (sev != null && !EqDamageSeverityEnum.NONE.equals(sev)) {
        worst = sev;
      }
    }
    return worst;
  }

  /** A copy with copies of the items and no owner. */
  public UnitEquipDamages cloneDamages() {
    UnitEquipDamages copy = create();
    for (Object o : getDmgsItems()) {
      copy.addDamageItem(((UnitEquipDamageItem) o).copy());
    }
    return copy;
  }

  /** A copy owned by the unit. */
  public UnitEquipDamages cloneDamages(Unit inUnit) {
    UnitEquipDamages copy = cloneDamages();
    copy.setDmgsOwnerEntityName("Unit");
    copy.setDmgsOwnerEntityGkey(inUnit == null ? null : inUnit.getUnitGkey());
    return copy;
  }

  /** A saved copy with the same owner. */
  public UnitEquipDamages createPersistentCopy() {
    UnitEquipDamages copy = cloneDamages();
    copy.setDmgsOwnerEntityName(getDmgsOwnerEntityName());
    copy.setDmgsOwnerEntityGkey(getDmgsOwnerEntityGkey());
    HibernateApi.getInstance().save(copy);
    return copy;
  }

  /** Makes these the damages of the entity, set into the entity's field. */
  public void attachDamagesToEntity(HibernatingEntity inEntity, MetafieldId inField) {
    setDmgsOwnerEntityName(inEntity.getEntityName());
    setDmgsOwnerEntityGkey((Long) inEntity.getPrimaryKey());
    inEntity.setFieldValue(inField, this);
  }

  public ValueHolder[] getDmgsDamageItemsVao() {
    if (_itemsVao != null) {
      return _itemsVao;
    }
    List items = getDmgsItems();
    ValueHolder[] vao = new ValueHolder[items.size()];
    for (int i = 0; i < vao.length; i++) {
      vao[i] = ((UnitEquipDamageItem) items.get(i)).getValueObject();
    }
    return vao;
  }

  public void setDmgsDamageItemsVao(ValueHolder[] inVao) {
    _itemsVao = inVao;
  }

  public Class getArchiveClass() {
    return ArchiveUnitEquipDamages.class;
  }

  public boolean doArchive() {
    return true;
  }
}
