/*
 * Two overloads report whether an upgrade is needed, either with no argument or for one Long key.
 * Two void readers take a caller-supplied ValueObject list or a single ValueObject together with a
 * unit key.
 */
package com.talbero.inventory.upgrade;

import com.talbero.framework.util.ValueObject;

import java.util.List;

public interface IArUnitEquipDataSource {

    boolean isArUnitUpgradeNeeded(Long inArUnitGkey);

    void readUnUpgradedRowsFromArUnitEquip(List<ValueObject> inVaoList, Long inUnitGkey);

    void readUnUpgradedPrimaryUnitEquip(ValueObject inVao, Long inUnitGkey);

    boolean isArUnitUpgradeNeeded();
}
