package com.talbero.inventory.upgrade;

public interface IUe2UnitUpgradeStrategy {
}
