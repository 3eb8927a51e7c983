package com.talbero.inventory.external.inventory;

import java.util.Map;

public interface EStorageCalculation {

    void beforeUnitStorageCalculationExtension(Map inMap);
}
