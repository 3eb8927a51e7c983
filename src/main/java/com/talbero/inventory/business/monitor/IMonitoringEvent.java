/*
 * Describes one monitoring event: the entity it concerns, given by name and key, a reason, an
 * equipment key and an event type. It also declares a validity check and two ways to record the
 * event, one of which takes the collaborators it needs as arguments.
 */
package com.talbero.inventory.business.monitor;

import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.inventory.business.api.InventoryServiceEventRecorder;
import com.talbero.services.business.rules.EventTypeResolver;

import java.io.Serializable;

public interface IMonitoringEvent {

    String getEntityName();

    Long getEntityGkey();

    String getReason();

    Serializable getCheGkey();

    EventEnum getEventEnum();

    void record();

    void record(InventoryServiceEventRecorder inServiceEventRecorder, HiberCacheName2EntityClassSupplier inHiberCacheSupplier, EventTypeResolver inEventTypeResolver);

    boolean isValid();
}
