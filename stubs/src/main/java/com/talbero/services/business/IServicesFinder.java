package com.talbero.services.business;

import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: finds unacknowledged service events (bean "servicesFinder"). */
public interface IServicesFinder {
  Event findFirstUnacknowledgedEventByRelatedEntity(String inEntityName, Serializable inGkey, String inRelatedEntityName, Serializable inRelatedGkey,
                                                    EventType inEventType);

  Event findFirstUnacknowledgedEventByPrimaryEntity(String inEntityName, Serializable inGkey, EventType inEventType);

  List<Event> findUnacknowledgedEventByRelatedEntity(String inEntityName, Serializable inGkey, List<Long> inEventTypeGkeys);
}
