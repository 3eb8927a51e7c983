package com.talbero.argo.business.api;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.CarrierService;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.talbero.framework.util.BizViolation;

/**
 * Stand-in for the host framework: finds vessel visits of a complex by vessel visit id and voyage numbers, and creates
 * preliminary and test vessel visits (bean "vesselVisitFinder"). Load and discharge lists are not kept here.
 */
public class VesselVisitFinder {

  /** The vessel visits of the complex (and facility, if given) of that id, or whose inbound or outbound voyage is given. */
  public List<CarrierVisit> findVesselVisitByIdAndVoyage(Complex inComplex, Facility inFacility, String inVesselId, String inIbVoyage,
                                                         String inObVoyage, LineOperator inLine, boolean inIncludeClosed) {
    List<CarrierVisit> found = new ArrayList<CarrierVisit>();
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("CarrierVisit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvCarrierMode"), LocTypeEnum.VESSEL)))) {
      CarrierVisit cv = (CarrierVisit) o;
      VisitDetails cvd = cv.getCvCvd();
      boolean voyage = cvd != null && (inIbVoyage != null && inIbVoyage.equals(cvd.getCarrierIbVoyNbrOrTrainId())
          || inObVoyage != null && inObVoyage.equals(cvd.getCarrierObVoyNbrOrTrainId()));
      if ((inComplex == null || inComplex.equals(cv.getCvComplex())) && (inFacility == null || inFacility.equals(cv.getCvFacility()))
          && (inVesselId != null && inVesselId.equals(cv.getCvId()) || voyage) && (inIncludeClosed || cv.isVisitPhaseActive())) {
        found.add(cv);
      }
    }
    return found;
  }

  private CarrierVisit first(Complex inComplex, Facility inFacility, String inVesselId, String inIbVoyage, String inObVoyage) {
    List<CarrierVisit> found = findVesselVisitByIdAndVoyage(inComplex, inFacility, inVesselId, inIbVoyage, inObVoyage, null, false);
    return found.isEmpty() ? null : found.get(0);
  }

  public CarrierVisit findVesselVisitForInboundStow(Complex inComplex, String inVesselId, String inIbVoyage, String inObVoyage,
                                                    RoutingPoint inPoint, LineOperator inLine) throws BizViolation {
    return first(inComplex, null, inVesselId, inIbVoyage, null);
  }

  public CarrierVisit findVesselVisitForOutboundStow(Complex inComplex, String inVesselId, String inObVoyage, String inIbVoyage) throws BizViolation {
    return first(inComplex, null, inVesselId, null, inObVoyage);
  }

  public CarrierVisit findOutboundVesselVisit(Complex inComplex, String inVesselId, String inObVoyage, String inIbVoyage, LineOperator inLine,
                                              RoutingPoint inPoint) throws BizViolation {
    return first(inComplex, null, inVesselId, null, inObVoyage);
  }

  public CarrierVisit findVesselVisitForReleaseEdi(Complex inComplex, Facility inFacility, String inVesselId, String inVoyage, Object inLine,
                                                   boolean inIsInbound, Object inPoint, boolean inIncludeClosed) {
    List<CarrierVisit> found = findVesselVisitByIdAndVoyage(inComplex, inFacility, inVesselId, inIsInbound ? inVoyage : null,
        inIsInbound ? null : inVoyage, null, inIncludeClosed);
    return found.isEmpty() ? null : found.get(0);
  }

  /** A vessel visit (id: vessel id and voyage) created for an EDI message that names a visit not yet known. */
  public CarrierVisit createPreliminaryVesselVisit(Complex inComplex, String inVesselId, String inIbVoyage, String inObVoyage, RoutingPoint inPoint,
                                                   Facility inFacility, String inLineId, boolean inIsInbound) throws BizViolation {
    String voyage = inIbVoyage != null ? inIbVoyage : inObVoyage;
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(inFacility, inVesselId + (voyage == null ? "" : voyage));
    if (cv.getCvCvd() == null) {
      cv.setCvCvd(new VisitDetails(null, null, voyage));
    }
    if (inLineId != null) {
      cv.setCvOperator(LineOperator.findOrCreateLineOperator(inLineId));
    }
    return cv;
  }

  /** A vessel visit for a test: facility, vessel id, service, line, visit id, names, voyages and ETA. */
  public CarrierVisit createTestVesselVisit(Facility inFacility, String inVesselId, String inServiceId, String inLineId, String inCvId,
                                            String inVesselName, String inVesselClass, String inLloydsId, Object inRadioCallSign,
                                            String inIbVoyage, String inObVoyage, Object inEta) {
    CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(inFacility, inCvId);
    VisitDetails cvd = new VisitDetails(inServiceId == null ? null : CarrierService.findCarrierService(inServiceId), null, inIbVoyage);
    cvd.setCvdCv(cv);
    cvd.setCvdETA((Date) inEta);
    cvd.setLloydsId(inLloydsId);
    HibernateApi.getInstance().save(cvd);
    cv.setCvCvd(cvd);
    cv.setCvOperator(LineOperator.findOrCreateLineOperator(inLineId));
    return cv;
  }

  /** Partner lines of a vessel visit are not kept: the visit's lines are its operator's. */
  public void addVesselVisitPartnerLine(CarrierVisit inCv, LineOperator inLine) {
  }

  public List getSharedLineList(CarrierVisit inCv) {
    return new ArrayList();
  }

  public boolean isLineAllowed(CarrierVisit inCv, ScopedBizUnit inLine) {
    return true;
  }

  public Guardian findVesselByEncoding(String inConvention, String inCode) {
    return null;
  }

  public void createLineLoadListWithNullValues(String inUnitId, CarrierVisit inCv) {
  }

  public void deleteLoadListUnitByEDI(Long inGkey) {
  }
}
