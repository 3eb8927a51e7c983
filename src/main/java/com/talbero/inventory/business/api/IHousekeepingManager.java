package com.talbero.inventory.business.api;

/**
 * Housekeeping of units in the yard.
 */
public interface IHousekeepingManager {
}
