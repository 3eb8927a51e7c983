/*
 * Concrete entity with an empty body that takes its fields and methods unchanged from
 * ArchiveUnitEquipDamageItemHbr.
 */
package com.talbero.inventory.business.units;

public class ArchiveUnitEquipDamageItem extends ArchiveUnitEquipDamageItemHbr {
}
