package com.talbero.argo.business.api;

import com.talbero.argo.business.model.ExchangeLane;

/** Stand-in for the host framework: what the module reads from the details of a truck visit. */
public interface ITruckVisitDetails {

  String getTruckBatNbr();

  String getTruckLicenseNbr();

  ExchangeLane getTruckExchangeLane();
}
