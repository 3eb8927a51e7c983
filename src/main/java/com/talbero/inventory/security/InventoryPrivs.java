package com.talbero.inventory.security;

public class InventoryPrivs {
}
