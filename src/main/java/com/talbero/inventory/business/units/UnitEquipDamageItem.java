package com.talbero.inventory.business.units;

public class UnitEquipDamageItem extends UnitEquipDamageItemHbr {
}
