package com.talbero.argo.business.model;

import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;

/** Stand-in for the host framework: plain visit details that tests attach to a visit that has none. */
public class MockVisit extends VisitDetails {

  public MockVisit() {
  }

  public MockVisit(CarrierService inService, CarrierItinerary inItinerary, String inVoyageNbr) {
    super(inService, inItinerary, inVoyageNbr);
  }
}
