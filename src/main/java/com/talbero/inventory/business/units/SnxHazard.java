package com.talbero.inventory.business.units;

/**
 * The SNX (XML) format of the hazard, shared by its importer and exporter.
 */
public interface SnxHazard {
}
