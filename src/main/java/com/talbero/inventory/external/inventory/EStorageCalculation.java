package com.talbero.inventory.external.inventory;

import java.util.Map;

/**
 * Customer code called before and after the storage of a unit is calculated; the map carries the unit facility
 * visit and the calculation values.
 */
public interface EStorageCalculation {

    void beforeUnitStorageCalculationExtension(Map inMap);

    void unitStorageCalculationExtension(Map inMap);
}
