package com.talbero.inventory.business.units;

public interface SnxReeferMonitoringBase {
}
