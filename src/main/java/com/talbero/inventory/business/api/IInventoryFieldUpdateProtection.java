package com.talbero.inventory.business.api;

/**
 * Protects inventory fields from updates.
 */
public interface IInventoryFieldUpdateProtection {
}
