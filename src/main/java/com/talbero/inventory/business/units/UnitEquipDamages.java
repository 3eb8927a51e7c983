package com.talbero.inventory.business.units;

public class UnitEquipDamages extends UnitEquipDamagesHbr {
}
