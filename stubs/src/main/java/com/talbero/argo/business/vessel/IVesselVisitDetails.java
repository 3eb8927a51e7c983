package com.talbero.argo.business.vessel;

import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;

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

  /** Records a service event of the type on the entity (normally these details). */
  void recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inQuantityUnit, Object inEntity,
                   FieldChanges inChanges) throws BizViolation;
}
