package com.talbero.inventory.web;

public class InventoryMobileYardInspection {
}
