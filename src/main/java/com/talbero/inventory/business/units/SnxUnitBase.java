package com.talbero.inventory.business.units;

/**
 * The SNX (XML) format of the unit, shared by its importer and exporter.
 */
public interface SnxUnitBase {
}
