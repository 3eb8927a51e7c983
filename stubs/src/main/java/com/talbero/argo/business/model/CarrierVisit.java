package com.talbero.argo.business.model;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CarrierModeEnum;
import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the host framework: a carrier visit (vessel, train, truck or generic visit) with its phase,
 * arrival/departure times and its place in a rotation of visits across facilities, kept by the stand-in
 * persistence.
 */
public class CarrierVisit extends HibernatingEntity implements ILocation {

  private static final List<CarrierVisitPhaseEnum> PHASES = Arrays.asList(CarrierVisitPhaseEnum.CREATED,
      CarrierVisitPhaseEnum.INBOUND, CarrierVisitPhaseEnum.ARRIVED, CarrierVisitPhaseEnum.WORKING, CarrierVisitPhaseEnum.COMPLETE,
      CarrierVisitPhaseEnum.DEPARTED, CarrierVisitPhaseEnum.CLOSED, CarrierVisitPhaseEnum.CANCELED, CarrierVisitPhaseEnum.ARCHIVED);

  private Long cvGkey;
  private String cvId;
  private Complex cvComplex;
  private Facility cvFacility;
  private LocTypeEnum cvCarrierMode;
  private CarrierVisitPhaseEnum cvVisitPhase = CarrierVisitPhaseEnum.CREATED;
  private VisitDetails cvCvd;
  private CarrierVisit cvNextCv;
  private Facility cvNextFacility;
  private ScopedBizUnit cvOperator;
  private Date cvATA;
  private Date cvATD;
  private boolean cvLocked;

  public Serializable getPrimaryKey() {
    return cvGkey;
  }

  public Long getCvGkey() {
    return cvGkey;
  }

  public void setCvGkey(Long inCvGkey) {
    cvGkey = inCvGkey;
  }

  public String getCvId() {
    return cvId;
  }

  public void setCvId(String inCvId) {
    cvId = inCvId;
  }

  public Complex getCvComplex() {
    return cvComplex;
  }

  public void setCvComplex(Complex inCvComplex) {
    cvComplex = inCvComplex;
  }

  public Facility getCvFacility() {
    return cvFacility;
  }

  public void setCvFacility(Facility inCvFacility) {
    cvFacility = inCvFacility;
  }

  public LocTypeEnum getCvCarrierMode() {
    return cvCarrierMode;
  }

  public void setCvCarrierMode(LocTypeEnum inCvCarrierMode) {
    cvCarrierMode = inCvCarrierMode;
  }

  public CarrierVisitPhaseEnum getCvVisitPhase() {
    return cvVisitPhase;
  }

  public void setCvVisitPhase(CarrierVisitPhaseEnum inCvVisitPhase) {
    cvVisitPhase = inCvVisitPhase;
  }

  public VisitDetails getCvCvd() {
    return cvCvd;
  }

  public void setCvCvd(VisitDetails inCvCvd) {
    cvCvd = inCvCvd;
  }

  public CarrierVisit getCvNextCv() {
    return cvNextCv;
  }

  public void setCvNextCv(CarrierVisit inCvNextCv) {
    cvNextCv = inCvNextCv;
  }

  public Facility getCvNextFacility() {
    return cvNextFacility;
  }

  public void setCvNextFacility(Facility inCvNextFacility) {
    cvNextFacility = inCvNextFacility;
  }

  public ScopedBizUnit getCvOperator() {
    return cvOperator;
  }

  public void setCvOperator(ScopedBizUnit inCvOperator) {
    cvOperator = inCvOperator;
  }

  public Date getCvATA() {
    return cvATA;
  }

  public void setCvATA(Date inCvATA) {
    cvATA = inCvATA;
  }

  public Date getCvATD() {
    return cvATD;
  }

  public void setCvATD(Date inCvATD) {
    cvATD = inCvATD;
  }

  public boolean isLocked() {
    return cvLocked;
  }

  public void setLocked(boolean inLocked) {
    cvLocked = inLocked;
  }

  // ILocation

  public Long getLocGkey() {
    return cvGkey;
  }

  public String getLocId() {
    return cvId;
  }

  public LocTypeEnum getLocType() {
    return cvCarrierMode;
  }

  public Facility getLocFacility() {
    return cvFacility;
  }

  public CarrierVisit getInboundCv() {
    return this;
  }

  public CarrierVisit getOutboundCv() {
    return this;
  }

  public void verifyMoveToAllowed(Object inUfv, String inSlot) throws BizViolation {
    validateCvLocked();
  }

  public void verifyShiftToAllowed(Object inUfv, String inSlot) throws BizViolation {
    validateCvLocked();
  }

  // carrier details

  public ScopedBizUnit getCarrierOperator() {
    return cvOperator;
  }

  public String getCarrierOperatorName() {
    return cvOperator == null ? null : cvOperator.getBzuName();
  }

  public String getCarrierVehicleId() {
    return cvId;
  }

  public String getCarrierVehicleName() {
    return cvId;
  }

  public String getCarrierIbVoyNbrOrTrainId() {
    return cvCvd == null ? cvId : cvCvd.getCarrierIbVoyNbrOrTrainId();
  }

  public String getCarrierObVoyNbrOrTrainId() {
    return cvCvd == null ? cvId : cvCvd.getCarrierObVoyNbrOrTrainId();
  }

  public String getCarrierIbVisitCallNbr() {
    return null;
  }

  public String getCarrierObVisitCallNbr() {
    return null;
  }

  public String getCarrierVisitPosition() {
    return getLocId();
  }

  public void addVisitDetail(VisitDetails inVisitDetails) {
    inVisitDetails.setCvdCv(this);
    HibernateApi.getInstance().save(inVisitDetails);
    cvCvd = inVisitDetails;
  }

  public void updateCvOperator(ScopedBizUnit inOperator) {
    cvOperator = inOperator;
  }

  public void validateLineAllowed(ScopedBizUnit inLine) throws BizViolation {
  }

  public void validateCvLocked() throws BizViolation {
    if (cvLocked) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("CARRIER_VISIT_LOCKED"), null, cvId);
    }
  }

  // phases

  public boolean isGenericCv() {
    return isGenericId(cvId);
  }

  public static boolean isGenericId(String inCvId) {
    return inCvId != null && inCvId.startsWith("GEN_");
  }

  private int phaseIndex() {
    return PHASES.indexOf(cvVisitPhase);
  }

  public boolean isInbound() {
    return phaseIndex() <= PHASES.indexOf(CarrierVisitPhaseEnum.INBOUND);
  }

  public boolean isAtFacility() {
    int i = phaseIndex();
    return i >= PHASES.indexOf(CarrierVisitPhaseEnum.ARRIVED) && i <= PHASES.indexOf(CarrierVisitPhaseEnum.COMPLETE);
  }

  public boolean hasDepartedFacility() {
    return phaseIndex() >= PHASES.indexOf(CarrierVisitPhaseEnum.DEPARTED) && !CarrierVisitPhaseEnum.CANCELED.equals(cvVisitPhase);
  }

  public boolean isVisitPhaseActive() {
    return phaseIndex() < PHASES.indexOf(CarrierVisitPhaseEnum.CLOSED);
  }

  /** A departed visit moved back before its departure, or one at the facility moved back before its arrival. */
  public boolean isNewPhaseRecallingVisit(CarrierVisitPhaseEnum inNewPhase) {
    return hasDepartedFacility() && PHASES.indexOf(inNewPhase) < PHASES.indexOf(CarrierVisitPhaseEnum.DEPARTED)
        || isAtFacility() && PHASES.indexOf(inNewPhase) < PHASES.indexOf(CarrierVisitPhaseEnum.ARRIVED);
  }

  /** Moves the visit on to the phase; a visit already at or past it (a departed one that a load reaches) stays where it is. */
  public void safelyUpdateVisitPhase(CarrierVisitPhaseEnum inPhase) {
    if (PHASES.indexOf(inPhase) > phaseIndex()) {
      cvVisitPhase = inPhase;
    }
  }

  public void skipToPhase(CarrierVisitPhaseEnum inPhase) {
    int target = PHASES.indexOf(inPhase);
    if (target >= PHASES.indexOf(CarrierVisitPhaseEnum.ARRIVED) && cvATA == null && target < PHASES.indexOf(CarrierVisitPhaseEnum.CANCELED)) {
      cvATA = new Date();
    }
    if (target >= PHASES.indexOf(CarrierVisitPhaseEnum.DEPARTED) && cvATD == null && target < PHASES.indexOf(CarrierVisitPhaseEnum.CANCELED)) {
      cvATD = new Date();
    }
    cvVisitPhase = inPhase;
  }

  public void arriveToFacility(Date inTime) {
    cvATA = inTime == null ? new Date() : inTime;
    cvVisitPhase = CarrierVisitPhaseEnum.ARRIVED;
  }

  /** Departs the visit at the time given, else at its time of departure already set, else now. */
  public void departFromFacility(Date inTime) {
    cvATD = inTime != null ? inTime : cvATD != null ? cvATD : new Date();
    cvVisitPhase = CarrierVisitPhaseEnum.DEPARTED;
  }

  // rotation of visits through the facilities of a complex

  public void updateCvNextCv(CarrierVisit inNextCv) {
    cvNextCv = inNextCv;
    if (inNextCv != null) {
      cvNextFacility = inNextCv.getCvFacility();
    }
  }

  public CarrierVisit findPreviousCv() {
    if (cvGkey == null) {
      return null;
    }
    List list = find(null, null, null, cvGkey);
    return list.isEmpty() ? null : (CarrierVisit) list.get(0);
  }

  public boolean isInVisitRotation() {
    return cvNextCv != null || findPreviousCv() != null;
  }

  public boolean isFirstInVisitRotation() {
    return findPreviousCv() == null;
  }

  public List<CarrierVisit> getCvRotationList() {
    CarrierVisit first = this;
    for (CarrierVisit prev = findPreviousCv(); prev != null && prev != this; prev = prev.findPreviousCv()) {
      first = prev;
    }
    List<CarrierVisit> list = new ArrayList<CarrierVisit>();
    for (CarrierVisit cv = first; cv != null && !list.contains(cv); cv = cv.getCvNextCv()) {
      list.add(cv);
    }
    return list;
  }

  public boolean hasSuccessiveVisitsInbound(CarrierVisit inTailCv) {
    for (CarrierVisit cv = getCvNextCv(); cv != null; cv = cv.getCvNextCv()) {
      if (!cv.isInbound()) {
        return false;
      }
      if (cv.equals(inTailCv)) {
        return true;
      }
    }
    return false;
  }

  public void linkBefore(CarrierVisit inNewCv) {
    CarrierVisit prev = findPreviousCv();
    if (prev != null) {
      prev.updateCvNextCv(inNewCv);
    }
    inNewCv.updateCvNextCv(this);
  }

  public void linkVisit(CarrierVisit inNewCv) {
    inNewCv.updateCvNextCv(cvNextCv);
    updateCvNextCv(inNewCv);
  }

  public void deLinkVisitFromComplexRotation() {
    CarrierVisit prev = findPreviousCv();
    if (prev != null) {
      prev.updateCvNextCv(cvNextCv);
    }
    cvNextCv = null;
  }

  public CarrierVisit findOrCreateNextVisit() {
    if (cvNextCv == null && cvNextFacility != null) {
      CarrierVisit next = findOrCreate(cvNextFacility.getFcyComplex(), cvNextFacility, cvCarrierMode, cvId);
      next.setCvOperator(cvOperator);
      updateCvNextCv(next);
    }
    return cvNextCv;
  }

  public static Serializable getNextCvGkeyFromCurrentCv(Serializable inCvGkey) {
    CarrierVisit cv = hydrate(inCvGkey);
    return cv == null || cv.getCvNextCv() == null ? null : cv.getCvNextCv().getCvGkey();
  }

  // finders

  private static List find(Complex inComplex, Facility inFacility, LocTypeEnum inMode, Object inNextCvGkey, String... inId) {
    DomainQuery dq = QueryUtils.createDomainQuery("CarrierVisit");
    if (inComplex != null) {
      dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvComplex"), inComplex));
    }
    if (inFacility != null) {
      dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvFacility"), inFacility));
    }
    if (inMode != null) {
      dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvCarrierMode"), inMode));
    }
    if (inNextCvGkey != null) {
      dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvNextCv.cvGkey"), inNextCvGkey));
    }
    if (inId.length > 0) {
      dq.addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cvId"), inId[0]));
    }
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  private static CarrierVisit findOne(Complex inComplex, Facility inFacility, LocTypeEnum inMode, String inId) {
    List list = find(inComplex, inFacility, inMode, null, inId);
    return list.isEmpty() ? null : (CarrierVisit) list.get(0);
  }

  private static CarrierVisit findOrCreate(Complex inComplex, Facility inFacility, LocTypeEnum inMode, String inId) {
    CarrierVisit cv = findOne(inComplex, inFacility, inMode, inId);
    if (cv == null) {
      cv = new CarrierVisit();
      cv.setCvId(inId);
      cv.setCvComplex(inComplex);
      cv.setCvFacility(inFacility);
      cv.setCvCarrierMode(inMode);
      HibernateApi.getInstance().save(cv);
    }
    return cv;
  }

  private static Complex complexOf(Facility inFacility) {
    return inFacility == null ? ContextHelper.getThreadComplex() : inFacility.getFcyComplex();
  }

  public static CarrierVisit hydrate(Serializable inGkey) {
    return inGkey == null ? null : HibernateApi.getInstance().load(CarrierVisit.class, inGkey);
  }

  public static CarrierVisit loadByGkey(Serializable inGkey) {
    return hydrate(inGkey);
  }

  public static CarrierVisit findCarrierVisitByGkey(Serializable inGkey) {
    return inGkey == null ? null : HibernateApi.getInstance().get(CarrierVisit.class, inGkey);
  }

  public static CarrierVisit findCarrierVisit(Facility inFacility, LocTypeEnum inMode, String inId) throws BizViolation {
    return findOne(complexOf(inFacility), inFacility, inMode, inId);
  }

  public static CarrierVisit findVesselVisit(Facility inFacility, String inId) {
    return findOne(complexOf(inFacility), inFacility, LocTypeEnum.VESSEL, inId);
  }

  public static CarrierVisit findTrainVisit(Complex inComplex, Facility inFacility, String inId) {
    return findOne(inComplex, inFacility, LocTypeEnum.TRAIN, inId);
  }

  public static CarrierVisit findOrCreateVesselVisit(Facility inFacility, String inId) {
    return findOrCreate(complexOf(inFacility), inFacility, LocTypeEnum.VESSEL, inId);
  }

  public static CarrierVisit findOrCreateTrainVisit(Facility inFacility, String inId) {
    return findOrCreate(complexOf(inFacility), inFacility, LocTypeEnum.TRAIN, inId);
  }

  public static CarrierVisit findOrCreateTrainVisit(Complex inComplex, String inId) {
    return findOrCreate(inComplex, ContextHelper.getThreadFacility(), LocTypeEnum.TRAIN, inId);
  }

  public static CarrierVisit findOrCreateActiveTruckVisit(Facility inFacility, String inId) {
    CarrierVisit cv = findOrCreate(complexOf(inFacility), inFacility, LocTypeEnum.TRUCK, inId);
    if (!cv.isVisitPhaseActive()) {
      cv = createActiveTruckVisit(inFacility, inId);
    }
    return cv;
  }

  public static CarrierVisit createActiveTruckVisit(Facility inFacility, String inId) {
    CarrierVisit cv = new CarrierVisit();
    cv.setCvId(inId);
    cv.setCvComplex(complexOf(inFacility));
    cv.setCvFacility(inFacility);
    cv.setCvCarrierMode(LocTypeEnum.TRUCK);
    cv.arriveToFacility(null);
    HibernateApi.getInstance().save(cv);
    return cv;
  }

  public static CarrierVisit findOrCreateTruckVisitForEdi(Facility inFacility, String inId) {
    return findOrCreateActiveTruckVisit(inFacility, inId);
  }

  public static CarrierVisit resolveCv(Facility inFacility, CarrierModeEnum inMode, String inId) {
    LocTypeEnum mode = LocTypeEnum.getEnum(inMode == null ? null : inMode.getKey());
    if (inId == null || isGenericId(inId)) {
      return getGenericCarrierVisitForMode(complexOf(inFacility), mode);
    }
    if (LocTypeEnum.TRUCK.equals(mode)) {
      return findOrCreateActiveTruckVisit(inFacility, inId);
    }
    return findOne(complexOf(inFacility), inFacility, mode, inId);
  }

  public static CarrierVisit findOrCreateGenericCv(Complex inComplex, LocTypeEnum inMode) {
    return getGenericCarrierVisitForMode(inComplex, inMode);
  }

  public static CarrierVisit getGenericCarrierVisitForMode(Complex inComplex, LocTypeEnum inMode) {
    if (LocTypeEnum.VESSEL.equals(inMode)) {
      return getGenericVesselVisit(inComplex);
    } else if (LocTypeEnum.TRAIN.equals(inMode)) {
      return getGenericTrainVisit(inComplex);
    } else if (LocTypeEnum.TRUCK.equals(inMode)) {
      return getGenericTruckVisit(inComplex);
    }
    return getGenericCarrierVisit(inComplex);
  }

  private static CarrierVisit generic(Complex inComplex, LocTypeEnum inMode, String inId) {
    CarrierVisit cv = findOrCreate(inComplex, null, inMode, inId);
    if (cv.getCvVisitPhase() == CarrierVisitPhaseEnum.CREATED) {
      cv.setCvVisitPhase(CarrierVisitPhaseEnum.WORKING);
    }
    return cv;
  }

  public static CarrierVisit getGenericCarrierVisit(Complex inComplex) {
    return generic(inComplex, LocTypeEnum.UNKNOWN, "GEN_CARRIER");
  }

  public static CarrierVisit getGenericVesselVisit(Complex inComplex) {
    return generic(inComplex, LocTypeEnum.VESSEL, "GEN_VESSEL");
  }

  public static CarrierVisit getGenericTrainVisit(Complex inComplex) {
    return generic(inComplex, LocTypeEnum.TRAIN, "GEN_TRAIN");
  }

  public static CarrierVisit getGenericTruckVisit(Complex inComplex) {
    return generic(inComplex, LocTypeEnum.TRUCK, "GEN_TRUCK");
  }

  public String toString() {
    return cvId;
  }

  /** The position the unit will have on this visit when it comes in on it: this visit with the slot it has now. */
  public LocPosition createInboundPosition(LocPosition inCurrentPosition) {
    return LocPosition.createLocPosition(this, inCurrentPosition == null ? null : inCurrentPosition.getPosSlot(), null);
  }

  public String getCarrierOperatorId() {
    return getCvOperator() == null ? null : getCvOperator().getBzuId();
  }
}
