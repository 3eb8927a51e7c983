package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.reference.EqComponent;
import com.talbero.argo.business.reference.EquipDamageType;
import com.talbero.argo.business.reference.EquipGrade;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.TranslationUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.atoms.EqDamageSeverityEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An equipment in its role within a unit: its damages, condition, grade, orders and the time it was
 * attached and detached.
 */
public class UnitEquipment extends UnitEquipmentHbr {

  public static MetafieldId getCtrDeclaredIbCarrierMf() {
    return MetafieldIdFactory.valueOf("ueUnit.unitDeclaredIbCv");
  }

  /**
   * Moves the damages that the equipment states of the operator held onto the unit equipment of each
   * live unit carrying that equipment; damages already on the unit equipment are kept.
   */
  public static void moveDamagesFromEqsToUe(Serializable inOprGkey) {
    for (Object o : EquipmentState.findAllForOperator(inOprGkey)) {
      EquipmentState eqs = (EquipmentState) o;
      UnitEquipDamages damages = eqs.getEqsDamages();
      if (damages == null) {
        continue;
      }
      for (Unit unit : EquipmentState.findLiveUnits(eqs.getEqsEquipment())) {
        if (unit.getUeDamages() == null) {
          unit.attachDamages(damages.cloneDamages(unit));
        }
      }
    }
  }

  public Unit thisUnit() {
    return getUeUnit();
  }

  public Equipment getUnitEquipment() {
    return getUeEquipment();
  }

  public String getHumanReadableKey() {
    Equipment eq = getUeEquipment();
    return eq == null ? null : eq.getEqIdFull();
  }

  public LocPosition findCurrentPosition() {
    return getUeUnit() == null ? null : getUeUnit().findCurrentPosition();
  }

  public String getUnitBadNbr() {
    return getUeBadNbr();
  }

  public EquipGrade getUeGradeID() {
    return getUeObsoleteGradeID();
  }

  public ScopedBizUnit getUeEqOperator() {
    return getUeEquipmentState() == null ? null : getUeEquipmentState().getEqsEqOperator();
  }

  public void setUeEqOperator(ScopedBizUnit inOperator) {
    (getUeEquipmentState() == null ? EquipmentState.createEquipmentStateFromUe(this) : getUeEquipmentState()).setEqsEqOperator(inOperator);
  }

  public boolean hasNotBeenDetached() {
    return getUeDetachTime() == null;
  }

  public boolean isAccessoryAttached() {
    Unit unit = getUeUnit();
    return unit != null && (!unit.getAccessoryUnits().isEmpty() || !unit.getAccessoryOnChsUnits().isEmpty());
  }

  /** Damaged at the severity or worse. */
  public boolean isDamaged(EqDamageSeverityEnum inSeverity) {
    EqDamageSeverityEnum sev = getUeDamageSeverity();
    if (sev == null || EqDamageSeverityEnum.NONE.equals(sev)) {
      return false;
    }
    return !EqDamageSeverityEnum.MAJOR.equals(inSeverity) || EqDamageSeverityEnum.MAJOR.equals(sev);
  }

  public UnitEquipDamages ensureDamages() {
    if (getUeDamages() == null) {
      UnitEquipDamages damages = UnitEquipDamages.create();
      damages.setDmgsOwnerEntityName("Unit");
      damages.setDmgsOwnerEntityGkey(getUeUnit() == null ? null : getUeUnit().getUnitGkey());
      setUeDamages(damages);
    }
    return getUeDamages();
  }

  /** Takes the damages as this equipment's; the severity becomes the worst of their items. */
  public void attachDamages(UnitEquipDamages inDamages) {
    setUeDamages(inDamages);
    updateDamageSeverity();
  }

  public UnitEquipDamageItem addDamageItem(EquipDamageType inType, EqComponent inComponent, EqDamageSeverityEnum inSeverity, Date inReported,
                                           Date inRepaired) throws BizViolation {
    UnitEquipDamageItem item = ensureDamages().addDamageItem(inType, inComponent, inSeverity, inReported, inRepaired);
    updateDamageSeverity();
    return item;
  }

  public void addDamageItem(UnitEquipDamageItem inItem) {
    ensureDamages().addDamageItem(inItem);
    updateDamageSeverity();
  }

  private void updateDamageSeverity() {
    UnitEquipDamages damages = getUeDamages();
    setUeDamageSeverity(damages == null ? EqDamageSeverityEnum.NONE : damages.getWorstSeverity());
  }

  public void updateSparcsDamageCode(String inCode) {
    setUeSparcsDamageCode(inCode);
  }

  /** The damage items as value holders, or null when the equipment has no damages. */
  public ValueHolder[] getUeDamageVao() {
    return getUeDamages() == null ? null : getUeDamages().getDmgsDamageItemsVao();
  }

  /** Makes the damage items those of the value holders; null takes the damages away. */
  public void setUeDamageVao(ValueHolder[] inVao) {
    if (inVao == null) {
      setUeDamages(null);
      updateDamageSeverity();
    } else {
      setUnitDamageVao(inVao);
    }
  }

  public ValueHolder[] getUnitDamageVao() {
    return getUeDamages() == null ? new ValueHolder[0] : getUeDamages().getDmgsDamageItemsVao();
  }

  /**
   * Makes the damage items those of the value holders: a holder with the gkey of an item updates it (its dates,
   * description, quantity, sizes and location only when the holder carries them), one without adds a new item (recorded as a UNIT_DAMAGED event), and
   * items no holder names are deleted; a change or deletion of items already there is recorded as one
   * UNIT_DAMAGES_UPDATED event. A holder whose damage type is unknown is refused.
   */
  public void setUnitDamageVao(ValueHolder[] inVao) {
    UnitEquipDamages damages = ensureDamages();
    HibernateApi.getInstance().saveOrUpdate(damages);
    List<UnitEquipDamageItem> kept = new ArrayList<UnitEquipDamageItem>();
    boolean updated = false;
    for (ValueHolder vh : inVao) {
      Object typeKey = vh.getFieldValue(InventoryField.DMGITEM_TYPE);
      EquipDamageType type = (EquipDamageType) toEntity(EquipDamageType.class, typeKey);
      if (type == null) {
        throw BizFailure.create(InventoryPropertyKeys.INVALID_DAMAGE_CODE, null, typeKey);
      }
      UnitEquipDamageItem item = findDamageItem(damages, vh.getFieldValue(InventoryField.DMGITEM_GKEY));
      boolean isNew = item == null;
      if (isNew) {
        item = new UnitEquipDamageItem();
        damages.addDamageItem(item);
      }
      String before = stateOf(item);
      item.setDmgitemType(type);
      item.setDmgitemComponent((EqComponent) toEntity(EqComponent.class, vh.getFieldValue(InventoryField.DMGITEM_COMPONENT)));
      item.setDmgitemSeverity((EqDamageSeverityEnum) vh.getFieldValue(InventoryField.DMGITEM_SEVERITY));
      for (MetafieldId field : new MetafieldId[]{InventoryField.DMGITEM_REPORTED, InventoryField.DMGITEM_REPAIRED, InventoryField.DMGITEM_DESCRIPTION,
          InventoryField.DMGITEM_QUANTITY, InventoryField.DMGITEM_LENGTH, InventoryField.DMGITEM_WIDTH, InventoryField.DMGITEM_DEPTH, InventoryField.DMGITEM_LOCATION}) {
        if (vh.isFieldPresent(field)) {
          item.setFieldValue(field, vh.getFieldValue(field));
        }
      }
      HibernateApi.getInstance().saveOrUpdate(item);
      kept.add(item);
      updated |= !isNew && !before.equals(stateOf(item));
      if (isNew && getUeUnit() != null) {
        getUeUnit().recordUnitEvent(EventEnum.UNIT_DAMAGED, null, item.toString());
      }
    }
    for (Object item : new ArrayList<Object>(damages.getDmgsItems())) {
      if (!kept.contains(item)) {
        damages.deleteDamageItem((UnitEquipDamageItem) item);
        HibernateApi.getInstance().delete(item);
        updated = true;
      }
    }
    if (updated && getUeUnit() != null) {
      getUeUnit().recordUnitEvent(EventEnum.UNIT_DAMAGES_UPDATED, null, null);
    }
    damages.setDmgsDamageItemsVao(null);
    updateDamageSeverity();
  }

  private static String stateOf(UnitEquipDamageItem inItem) {
    return inItem + ":" + inItem.getDmgitemReported() + ":" + inItem.getDmgitemRepaired() + ":" + inItem.getDmgitemDescription() + ":" + inItem.getDmgitemQuantity()
        + ":" + inItem.getDmgitemLength() + ":" + inItem.getDmgitemWidth() + ":" + inItem.getDmgitemDepth() + ":" + inItem.getDmgitemLocation();
  }

  private static UnitEquipDamageItem findDamageItem(UnitEquipDamages inDamages, Object inGkey) {
    if (inGkey != null) {
      for (Object o : inDamages.getDmgsItems()) {
        UnitEquipDamageItem item = (UnitEquipDamageItem) o;
        if (inGkey.equals(item.getDmgitemGkey())) {
          return item;
        }
      }
    }
    return null;
  }

  /** The value of a damage field is the entity itself or its gkey. */
  private static Object toEntity(Class inClass, Object inValue) {
    if (inValue instanceof Serializable && !inClass.isInstance(inValue)) {
      return HibernateApi.getInstance().get(inClass, (Serializable) inValue);
    }
    return inValue;
  }

  /** The message of the key in the language of the current user. */
  public static String getMessage(PropertyKey inKey, Object[] inParms) {
    return TranslationUtils.getTranslationContext(ContextHelper.getThreadUserContext()).getMessageTranslator().getMessage(inKey, inParms);
  }

  public ValueHolder[] getMobileDamagesVao() {
    return getUnitDamageVao();
  }

  public void setMobileDamagesVao(ValueHolder[] inVao) {
    setUnitDamageVao(inVao);
  }

  /** Ends the equipment's time in the unit. */
  public void detach() throws BizViolation {
    setUeDetachTime(new Date());
  }

  public void detach(String inNotes) throws BizViolation {
    detach(inNotes, Boolean.TRUE);
  }

  public void detach(String inNotes, Boolean inRecordEvent) throws BizViolation {
    Unit unit = getUeUnit();
    if (unit != null && unit != this && unit.getUnitRelatedUnit() != null) {
      unit.detach(unit.getUnitRelatedUnit(), inNotes, Boolean.TRUE.equals(inRecordEvent));
    } else {
      detach();
    }
  }

  public void detachFromInventory(Unit inFromUnit) throws BizViolation {
    Unit unit = getUeUnit();
    if (unit != null) {
      unit.detachFromInventory(inFromUnit);
    }
  }

  public Boolean getUeIsStoragePaid() {
    UnitFacilityVisit ufv = getUeUnit() == null ? null : getUeUnit().getUnitActiveUfv();
    return Boolean.valueOf(ufv != null && ufv.getUfvPaidThruDay() != null);
  }
}
