package com.talbero.framework.events.eventbus;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: an event on the event bus (e.g. an entity created, updated or deleted): its type, field values and user. */
public interface IBusEvent {

  String getEventType();

  Object getFieldValue(MetafieldId inField);

  UserContext getUserContext();
}
