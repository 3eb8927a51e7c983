/*
 * Collects monitoring events built from plain field values, exposes them by iterator or as a
 * collection, and records or clears them all at once.
 */
package com.talbero.inventory.business.monitor;

import com.talbero.argo.business.atoms.EventEnum;

import java.util.Collection;
import java.util.Iterator;

public interface IMonitoringEventCollection {

    void addEvent(String inEntityName, Long inEntityGkey, String inReason, Long inCheGkey, EventEnum inEventEnum);

    Iterator<IMonitoringEvent> iterator();

    Collection<IMonitoringEvent> getEvents();

    void recordAllEvents();

    void clearAllEvents();
}
