package com.talbero.inventory.business.monitor;

public interface IMonitoringEventCollection {
}
