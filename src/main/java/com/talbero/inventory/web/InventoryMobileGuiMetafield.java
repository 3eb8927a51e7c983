package com.talbero.inventory.web;

public class InventoryMobileGuiMetafield {
}
