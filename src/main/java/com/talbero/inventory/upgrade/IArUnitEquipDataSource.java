package com.talbero.inventory.upgrade;

public interface IArUnitEquipDataSource {
}
