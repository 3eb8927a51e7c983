package com.talbero.inventory.business.units;

public class EquipmentState extends EquipmentStateHbr {
}
