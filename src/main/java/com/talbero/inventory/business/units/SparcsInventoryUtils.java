package com.talbero.inventory.business.units;

public class SparcsInventoryUtils {
}
