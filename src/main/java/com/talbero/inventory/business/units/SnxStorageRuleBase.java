package com.talbero.inventory.business.units;

/**
 * The SNX (XML) format of the storage rule, shared by its importer and exporter.
 */
public interface SnxStorageRuleBase {
}
