package com.talbero.argo.business.services;

/** Stand-in for the host framework: an extracted billable service (event) with its status in the billing extract. */
public interface IServiceExtract {

  Long getEventGkey();

  String getEventType();

  String getServiceId();

  String getStatus();

  void setStatusCancelled();
}
