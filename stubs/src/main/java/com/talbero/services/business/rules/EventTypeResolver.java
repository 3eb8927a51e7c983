package com.talbero.services.business.rules;

import com.talbero.argo.business.api.IEventType;

/** Stand-in for the host framework: resolves a built-in event type to its persistent event type when asked. */
public class EventTypeResolver {
  private final IEventType _eventType;

  public EventTypeResolver(IEventType inEventType) {
    _eventType = inEventType;
  }

  public EventType get() {
    return EventType.resolveIEventType(_eventType);
  }
}
