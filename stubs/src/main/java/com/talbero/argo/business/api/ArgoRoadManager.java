package com.talbero.argo.business.api;

import java.io.Serializable;

/**
 * Stand-in for the host framework: the road (gate) manager (bean "argoRoadManager"). The gate, with its truck visits,
 * transactions and appointments, is not part of the stand-in: there are none.
 */
public class ArgoRoadManager {

  public boolean doesUnitHaveUncanceledTransaction(Long inUnitGkey) {
    return false;
  }

  public Serializable findActiveReceiveTransactionForUnit(Serializable inUnitGkey) {
    return null;
  }

  public boolean findAppointmentForIDO(Long inIdoGkey) {
    return false;
  }

  public ITruckTransaction getTruckTransactionDetails(Long inTranGkey) {
    return null;
  }

  public ITruckVisitDetails getTvdFromCvGkey(Long inCvGkey) {
    return null;
  }

  public void updateMergedUnitAppt(Long inFromUnitGkey, Long inToUnitGkey) {
  }
}
