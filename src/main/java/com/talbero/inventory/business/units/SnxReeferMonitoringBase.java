package com.talbero.inventory.business.units;

/**
 * The SNX (XML) format of the reefer monitoring, shared by its importer and exporter.
 */
public interface SnxReeferMonitoringBase {
}
