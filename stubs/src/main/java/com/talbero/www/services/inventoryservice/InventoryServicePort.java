package com.talbero.www.services.inventoryservice;

/** Stand-in for the host framework: TODO. */
public interface InventoryServicePort {
}
