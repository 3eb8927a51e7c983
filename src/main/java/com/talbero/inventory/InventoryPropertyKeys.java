package com.talbero.inventory;

public class InventoryPropertyKeys {
}
