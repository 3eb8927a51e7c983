package com.talbero.inventory.business.api;

public class InventoryCargoUtils {
}
