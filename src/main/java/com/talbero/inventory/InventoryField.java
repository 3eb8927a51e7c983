package com.talbero.inventory;

public class InventoryField {
}
