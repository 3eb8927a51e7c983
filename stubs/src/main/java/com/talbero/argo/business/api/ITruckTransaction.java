package com.talbero.argo.business.api;

/** Stand-in for the host framework: a truck transaction at the gate. */
public interface ITruckTransaction {

  Integer getTranCtrTruckPosition();

  Long getTranNbr();
}
