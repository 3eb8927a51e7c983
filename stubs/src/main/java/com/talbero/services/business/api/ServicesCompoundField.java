package com.talbero.services.business.api;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

/** Stand-in for the host framework: compound services metafields (property paths through a relation). */
public class ServicesCompoundField {
  public static final MetafieldId EVNT_EVENT_TYPE = MetafieldIdFactory.valueOf("evntEventType.evnttypeGkey");
}
