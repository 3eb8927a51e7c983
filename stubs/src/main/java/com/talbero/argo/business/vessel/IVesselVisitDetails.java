package com.talbero.argo.business.vessel;

import com.talbero.argo.business.reference.ScopedBizUnit;

/** Stand-in for the host framework: what the module reads from the details of a vessel visit. */
public interface IVesselVisitDetails {

  String getCarrierVehicleName();

  String getCarrierIbVoyNbrOrTrainId();

  String getCarrierObVoyNbrOrTrainId();

  ScopedBizUnit getCvCvdBizu();

  String getCvCvdClassification();

  String getLloydsId();

  String getRadioCallSign();

  String getVesselId();
}
