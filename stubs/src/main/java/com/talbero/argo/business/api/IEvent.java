package com.talbero.argo.business.api;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: a recorded service event as the module reads it. */
public interface IEvent {

  Serializable getEventGKey();

  String getEventTypeId();

  Date getEventTime();

  String getEventNote();

  List getEventFieldChanges();
}
