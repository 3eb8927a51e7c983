package com.talbero.services.business.api;

import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: answers the recorded service events of an entity (bean "eventManager"). */
public interface EventManager {
  List getEventHistory(EventType inEventType, Object inEntity);

  Event getMostRecentEventByType(EventType inEventType, Object inEntity);

  boolean hasEventTypeBeenApplied(EventType inEventType, Object inEntity);

  void updateEventBillingExtractBatchId(Serializable inEventGkey, Long inBatchId);
}
