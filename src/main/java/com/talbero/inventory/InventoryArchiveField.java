package com.talbero.inventory;

public interface InventoryArchiveField {
}
