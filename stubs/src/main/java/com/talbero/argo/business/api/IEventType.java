package com.talbero.argo.business.api;

/** Stand-in for the host framework: a type of service event, built in (an EventEnum) or user defined. */
public interface IEventType {

  String getId();
}
