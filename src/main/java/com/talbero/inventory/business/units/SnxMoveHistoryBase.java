package com.talbero.inventory.business.units;

/**
 * The SNX (XML) format of the move history, shared by its importer and exporter.
 */
public interface SnxMoveHistoryBase {
}
