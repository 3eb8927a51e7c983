package com.talbero.inventory.business.units;

/**
 * The SNX (XML) format of the import delivery order, shared by its importer and exporter.
 */
public interface SnxImportDeliveryOrderBase {
}
