package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernateApi;

/** Stand-in for the host framework: copies a piece of equipment under a new id (renumbering). */
public class EquipmentFactory {

  public static Equipment copyEquipment(String inNewEqId, Equipment inEq) {
    Equipment eq = inEq instanceof Container ? new Container() : inEq instanceof Chassis ? new Chassis() : new Accessory();
    eq.setEqClass(inEq.getEqClass());
    eq.setEquipmentIdFields(Equipment.getEqLookupKey(inNewEqId));
    eq.setEqEquipType(inEq.getEqEquipType());
    eq.setEqTareWeightKg(inEq.getEqTareWeightKg());
    eq.setEqSafeWeightKg(inEq.getEqSafeWeightKg());
    eq.setEqHeightMm(inEq.getEqHeightMm());
    eq.setEqMaterial(inEq.getEqMaterial());
    eq.setEqRfrType(inEq.getEqRfrType());
    eq.setEquipmentOperator(inEq.getEquipmentOperator());
    eq.setEquipmentOwner(inEq.getEquipmentOwner());
    HibernateApi.getInstance().save(eq);
    return eq;
  }
}
