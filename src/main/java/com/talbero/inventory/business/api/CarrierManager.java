package com.talbero.inventory.business.api;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Facility;
import com.talbero.framework.util.BizViolation;
import java.util.Date;
import org.jetbrains.annotations.Nullable;

/**
 * Moves a carrier visit through its phases together with the units on board, reroutes the units on board and
 * reports vessel statistics (bean "carrierManager").
 */
public interface CarrierManager {

  @Nullable String transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum inCarrierPhase, CarrierVisit inCv, Date inEventTime, boolean inExecuteInBackground) throws BizViolation;
  String generateVesselStatistics(CarrierVisit inCv) throws BizViolation;
  @Nullable String transitionCarrierAndUnitsOnboard(CarrierVisitPhaseEnum inCarrierPhase, CarrierVisit inCv, Date inEventTime, boolean inExecuteInBackground, CarrierVisit inNextCv) throws BizViolation;
  @Nullable String rerouteUnitsOnboard(CarrierVisit inCv, Facility inNewFacility, boolean inExecuteInBackground) throws BizViolation;
}
