package com.talbero.argo.business.model;

import com.talbero.argo.business.api.Guardian;
import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.Serviceable;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.reference.CarrierItinerary;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.business.vessel.IVesselVisitDetails;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: the details of a carrier visit (service, itinerary, voyage, times), kept by the stand-in persistence. */
public class VisitDetails extends HibernatingEntity implements IVesselVisitDetails, Serviceable, Guardian, LogicalEntity {

  private Long cvdGkey;
  private CarrierVisit cvdCv;
  private CarrierService cvdService;
  private CarrierItinerary cvdItinerary;
  private String cvdIbVygNbr;
  private String cvdObVygNbr;
  private Date cvdETA;
  private Date cvdETD;
  private Date cvdTimeFirstAvailability;
  private Date carrierStartWorkTime;
  private Date carrierEndWorkTime;
  private String lloydsId;

  public VisitDetails() {
  }

  public VisitDetails(CarrierService inService, CarrierItinerary inItinerary, String inVoyageNbr) {
    cvdService = inService;
    cvdItinerary = inItinerary;
    cvdIbVygNbr = inVoyageNbr;
    cvdObVygNbr = inVoyageNbr;
  }

  public Serializable getPrimaryKey() {
    return cvdGkey;
  }

  public Long getCvdGkey() {
    return cvdGkey;
  }

  public void setCvdGkey(Long inCvdGkey) {
    cvdGkey = inCvdGkey;
  }

  public CarrierVisit getCvdCv() {
    return cvdCv;
  }

  public void setCvdCv(CarrierVisit inCvdCv) {
    cvdCv = inCvdCv;
  }

  public CarrierService getCvdService() {
    return cvdService;
  }

  public void setCvdService(CarrierService inCvdService) {
    cvdService = inCvdService;
  }

  public CarrierItinerary getCvdItinerary() {
    return cvdItinerary;
  }

  public void setCvdItinerary(CarrierItinerary inCvdItinerary) {
    cvdItinerary = inCvdItinerary;
  }

  public Date getCvdETA() {
    return cvdETA;
  }

  public void setCvdETA(Date inCvdETA) {
    cvdETA = inCvdETA;
  }

  public Date getCvdETD() {
    return cvdETD;
  }

  public void setCvdETD(Date inCvdETD) {
    cvdETD = inCvdETD;
  }

  public Date getCvdTimeFirstAvailability() {
    return cvdTimeFirstAvailability;
  }

  public void setCvdTimeFirstAvailability(Date inTime) {
    cvdTimeFirstAvailability = inTime;
  }

  private Date cvdTimeDischargeComplete;

  public Date getCvdTimeDischargeComplete() {
    return cvdTimeDischargeComplete;
  }

  public void setCvdTimeDischargeComplete(Date inTime) {
    cvdTimeDischargeComplete = inTime;
  }

  private Date cvdTimeFirstFreeDay;
  private String cvdClassId;
  private String cvdTypeId;

  public Date getCvdTimeFirstFreeDay() {
    return cvdTimeFirstFreeDay;
  }

  public void setCvdTimeFirstFreeDay(Date inTime) {
    cvdTimeFirstFreeDay = inTime;
  }

  public String getCvdClassId() {
    return cvdClassId;
  }

  public void setCvdClassId(String inValue) {
    cvdClassId = inValue;
  }

  public String getCvdTypeId() {
    return cvdTypeId;
  }

  public void setCvdTypeId(String inValue) {
    cvdTypeId = inValue;
  }

  public Date getCarrierStartWorkTime() {
    return carrierStartWorkTime;
  }

  public void setCarrierStartWorkTime(Date inTime) {
    carrierStartWorkTime = inTime;
  }

  public Date getCarrierEndWorkTime() {
    return carrierEndWorkTime;
  }

  public void setCarrierEndWorkTime(Date inTime) {
    carrierEndWorkTime = inTime;
  }

  public String getLloydsId() {
    return lloydsId;
  }

  public void setLloydsId(String inLloydsId) {
    lloydsId = inLloydsId;
  }

  public String getCarrierIbVoyNbrOrTrainId() {
    return cvdIbVygNbr != null ? cvdIbVygNbr : cvdCv == null ? null : cvdCv.getCvId();
  }

  public String getCarrierObVoyNbrOrTrainId() {
    return cvdObVygNbr != null ? cvdObVygNbr : cvdCv == null ? null : cvdCv.getCvId();
  }

  public String getCarrierVehicleName() {
    return cvdCv == null ? null : cvdCv.getCvId();
  }

  public String getVesselId() {
    return cvdCv == null ? null : cvdCv.getCvId();
  }

  public String getRadioCallSign() {
    return null;
  }

  public String getCvCvdClassification() {
    return null;
  }

  public ScopedBizUnit getCvCvdBizu() {
    return cvdCv == null ? null : cvdCv.getCvOperator();
  }

  public String getSecondNaturalKey() {
    return getCarrierIbVoyNbrOrTrainId();
  }

  public CarrierVisit getInboundCv() {
    return cvdCv;
  }

  public CarrierVisit getOutboundCv() {
    return cvdCv;
  }

  /** A vessel slot is six digits (bay, row, tier); a slot of another carrier is taken as given. */
  public String userSlotString2InternalSlotString(String inSlot) throws BizViolation {
    verifySlot(inSlot);
    return inSlot;
  }

  public void verifySlot(String inSlot) throws BizViolation {
    if (inSlot == null || inSlot.length() == 0 || cvdCv != null && com.talbero.argo.business.atoms.LocTypeEnum.VESSEL.equals(cvdCv.getCvCarrierMode())
        && !inSlot.matches("\\d{5,7}")) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("INVALID_VESSEL_SLOT"), null, inSlot);
    }
  }

  public String toString() {
    return "VisitDetails[" + getCarrierIbVoyNbrOrTrainId() + "]";
  }

  public void recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inQuantityUnit, Object inEntity,
                          FieldChanges inChanges) throws BizViolation {
    ((ServicesManager) Roastery.getBean("servicesManager")).recordEvent(inType, inNote, inQuantity, inQuantityUnit, inEntity, inChanges);
  }

  /** Events on the details (a phase change) are the vessel visit's, named by its visit id. */
  public LogicalEntityEnum getLogicalEntityType() {
    return LogicalEntityEnum.VV;
  }

  public String getHumanReadableKey() {
    return cvdCv == null ? null : cvdCv.getCvId();
  }

  /** The class the details are kept as. */
  public Class getCvdClass() {
    return getClass();
  }

  /** Discharge from the visit is allowed while the visit is not closed (not departed or closed). */
  public void verifyDischargeAllowed(Object inUfv) throws BizViolation {
    if (cvdCv != null && !cvdCv.isVisitPhaseActive()) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("DISCHARGE_NOT_ALLOWED_VISIT_CLOSED"), null, cvdCv.getCvId());
    }
  }

  private String cvdDirection;

  public String getCvdDirection() {
    return cvdDirection;
  }

  public void setCvdDirection(String inValue) {
    cvdDirection = inValue;
  }
}
