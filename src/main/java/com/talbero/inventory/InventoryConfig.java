package com.talbero.inventory;

public class InventoryConfig {
}
