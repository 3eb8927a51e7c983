package com.talbero.argo.business.api;

import com.talbero.argo.EdiVvFlexFields;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EdiPostingContext;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.vessel.IVesselVisitDetails;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the host framework: the vessel manager (bean "argoVesselManager"): vessel visit details, their
 * classification (VESSEL, DEEPSEA, BARGE, FEEDER) and bays. Load, discharge and late-arrival lists, vessel bin models and
 * statistics are not kept here.
 */
public class ArgoVesselManager {

  private static final MetafieldId CLASSIFICATION = MetafieldIdFactory.valueOf("vvdClassification");
  private static final MetafieldId BEGIN_RECEIVE = MetafieldIdFactory.valueOf("vvdTimeBeginReceive");

  public IVesselVisitDetails getVesselVisitDetails(CarrierVisit inCv) {
    return inCv == null ? null : inCv.getCvCvd();
  }

  /** The details of the vessel visits of the complex, in one of the phases, whose vessel name (visit id) is given. */
  public List<IVesselVisitDetails> findVesselVisitsByVesselName(Complex inComplex, String inVesselName, CarrierVisitPhaseEnum[] inPhases) {
    List<IVesselVisitDetails> found = new ArrayList<IVesselVisitDetails>();
    VesselVisitFinder finder = new VesselVisitFinder();
    for (CarrierVisit cv : finder.findVesselVisitByIdAndVoyage(inComplex, null, inVesselName, null, null, null, true)) {
      if (cv.getCvCvd() != null && (inPhases == null || Arrays.asList(inPhases).contains(cv.getCvVisitPhase()))) {
        found.add(cv.getCvCvd());
      }
    }
    return found;
  }

  /** The classification and begin of receiving of the visit, as the unit filters read them. */
  public ValueHolder getVvdVOforUnitFilters(CarrierVisit inCv) {
    VisitDetails cvd = inCv == null ? null : inCv.getCvCvd();
    if (cvd == null) {
      return null;
    }
    ValueObject vo = new ValueObject("VisitDetails");
    vo.setEntityPrimaryKey(cvd.getPrimaryKey());
    vo.setFieldValue(CLASSIFICATION, cvd.getCvCvdClassification());
    vo.setFieldValue(BEGIN_RECEIVE, cvd.getCvdTimeFirstAvailability());
    return vo;
  }

  public Date getVesselBeginReceiveTime(ValueHolder inVvd) {
    return (Date) inVvd.getFieldValue(BEGIN_RECEIVE);
  }

  private static boolean isClassification(ValueHolder inVvd, String inClassification) {
    return inVvd != null && inClassification.equals(inVvd.getFieldValue(CLASSIFICATION));
  }

  public boolean isVesselClassificationVessel(ValueHolder inVvd) {
    return isClassification(inVvd, "VESSEL");
  }

  public boolean isVesselClassificationDeepSea(ValueHolder inVvd) {
    return isClassification(inVvd, "DEEPSEA");
  }

  public boolean isVesselClassificationBarge(ValueHolder inVvd) {
    return isClassification(inVvd, "BARGE");
  }

  public boolean isVesselClassificationFeeder(ValueHolder inVvd) {
    return isClassification(inVvd, "FEEDER");
  }

  public boolean isBargeVessel(CarrierVisit inCv) {
    return isVesselClassificationBarge(getVvdVOforUnitFilters(inCv));
  }

  /** The bay of a vessel slot: bay, row and tier of two digits each (three for the bay in a seven-character slot). */
  public String getBayNameFromPosition(LocPosition inPos) {
    String slot = inPos == null ? null : inPos.getPosSlot();
    if (slot == null || slot.length() < 6) {
      return null;
    }
    return slot.substring(0, slot.length() - 4);
  }

  public MessageCollector validateStorageUnitLoad(String inUnitId, CarrierVisit inCv, UserContext inUserContext) {
    return MessageCollectorFactory.createMessageCollector();
  }

  public void updateVesselVisitFlexFields(EdiPostingContext inContext, VisitDetails inCvd, EdiVvFlexFields inFlexFields) {
  }

  public void createLineDischargeListWithNullValues(String inUnitId, CarrierVisit inCv) {
  }

  public void deleteDischargeListUnitByEDI(Long inGkey) {
  }

  public void deleteLateArrival(String inUnitId, CarrierVisit inCv) {
  }

  public void deleteLoadDischargeListByUnitIdAndCv(String inUnitId, CarrierVisit inIbCv, CarrierVisit inObCv) {
  }

  public void generateStatistics(Serializable inCvGkey) {
  }

  public void importVesselBinModel(UserContext inUserContext, String inModelId, String inXml, Serializable inVesselClassGkey) {
  }

  public void postFailedUfvs(Serializable[] inUfvGkeys) {
  }
}
