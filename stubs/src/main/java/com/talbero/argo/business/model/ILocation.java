package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: a place a unit can be positioned at (a carrier visit or a yard). */
public interface ILocation {

  Long getLocGkey();

  String getLocId();

  LocTypeEnum getLocType();

  Facility getLocFacility();

  CarrierVisit getInboundCv();

  CarrierVisit getOutboundCv();

  void verifyMoveToAllowed(Object inUfv, String inSlot) throws BizViolation;

  void verifyShiftToAllowed(Object inUfv, String inSlot) throws BizViolation;
}
