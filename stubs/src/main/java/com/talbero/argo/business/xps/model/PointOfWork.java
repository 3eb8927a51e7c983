package com.talbero.argo.business.xps.model;

import com.talbero.argo.business.atoms.PowDispatchModeEnum;
import com.talbero.argo.business.atoms.WiMoveKindEnum;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.services.business.event.EventEcAlarm;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/** Stand-in for the host framework: a point of work (a crane or other place where work is done) of a yard, kept by the stand-in persistence. */
public class PointOfWork extends PointOfWorkHbr {

  private Long pointofworkPkey;
  private String pointofworkName;
  private Yard pointofworkYard;
  private Long pointofworkCheId;
  private PowDispatchModeEnum pointofworkDispatchModeEnum;
  private ChePool pointofworkOwnerPool;
  private Long pointofworkPushRate;
  private Long pointofworkBasePushrateOffset;
  private String pointofworkPushRateStrategyType;
  private WiMoveKindEnum pointofworkQcLastMoveTypeEnum;
  private String pointofworkQcVesselBay;
  private CarrierVisit pointofworkVesselVisit;
  private Date pointofworkLastQuayOrRailAccess;
  private Boolean pointofworkHasActiveAlarm;

  public Long getPointofworkPkey() {
    return pointofworkPkey;
  }

  public void setPointofworkPkey(Long inValue) {
    pointofworkPkey = inValue;
  }

  public String getPointofworkName() {
    return pointofworkName;
  }

  public void setPointofworkName(String inValue) {
    pointofworkName = inValue;
  }

  public Yard getPointofworkYard() {
    return pointofworkYard;
  }

  public void setPointofworkYard(Yard inValue) {
    pointofworkYard = inValue;
  }

  public Long getPointofworkCheId() {
    return pointofworkCheId;
  }

  public void setPointofworkCheId(Long inValue) {
    pointofworkCheId = inValue;
  }

  public PowDispatchModeEnum getPointofworkDispatchModeEnum() {
    return pointofworkDispatchModeEnum;
  }

  public void setPointofworkDispatchModeEnum(PowDispatchModeEnum inValue) {
    pointofworkDispatchModeEnum = inValue;
  }

  public ChePool getPointofworkOwnerPool() {
    return pointofworkOwnerPool;
  }

  public void setPointofworkOwnerPool(ChePool inValue) {
    pointofworkOwnerPool = inValue;
  }

  public Long getPointofworkPushRate() {
    return pointofworkPushRate;
  }

  public void setPointofworkPushRate(Long inValue) {
    pointofworkPushRate = inValue;
  }

  public Long getPointofworkBasePushrateOffset() {
    return pointofworkBasePushrateOffset;
  }

  public void setPointofworkBasePushrateOffset(Long inValue) {
    pointofworkBasePushrateOffset = inValue;
  }

  public String getPointofworkPushRateStrategyType() {
    return pointofworkPushRateStrategyType;
  }

  public void setPointofworkPushRateStrategyType(String inValue) {
    pointofworkPushRateStrategyType = inValue;
  }

  public WiMoveKindEnum getPointofworkQcLastMoveTypeEnum() {
    return pointofworkQcLastMoveTypeEnum;
  }

  public void setPointofworkQcLastMoveTypeEnum(WiMoveKindEnum inValue) {
    pointofworkQcLastMoveTypeEnum = inValue;
  }

  public String getPointofworkQcVesselBay() {
    return pointofworkQcVesselBay;
  }

  public void setPointofworkQcVesselBay(String inValue) {
    pointofworkQcVesselBay = inValue;
  }

  public CarrierVisit getPointofworkVesselVisit() {
    return pointofworkVesselVisit;
  }

  public void setPointofworkVesselVisit(CarrierVisit inValue) {
    pointofworkVesselVisit = inValue;
  }

  public Date getPointofworkLastQuayOrRailAccess() {
    return pointofworkLastQuayOrRailAccess;
  }

  public void setPointofworkLastQuayOrRailAccess(Date inValue) {
    pointofworkLastQuayOrRailAccess = inValue;
  }

  public Boolean getPointofworkHasActiveAlarm() {
    return pointofworkHasActiveAlarm;
  }

  public void setPointofworkHasActiveAlarm(Boolean inValue) {
    pointofworkHasActiveAlarm = inValue;
  }
  public void updateHasActiveAlarm(boolean inActive) {
    pointofworkHasActiveAlarm = inActive;
  }

  public List<EventEcAlarm> getPointofworkAlarms() {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EventEcAlarm")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ecalarmPointOfWork"), this)));
  }

  /** Work of the point is dispatched by an external system (A4) rather than by XPS. */
  public boolean isPowDispatchExternal() {
    return PowDispatchModeEnum.A4.equals(pointofworkDispatchModeEnum);
  }

  /** A point of work at a vessel: it is working a vessel visit. */
  public boolean isVesselPow() {
    return pointofworkVesselVisit != null;
  }

  /** The push rate is computed per move between (INTER) or within (INTRA) bays. */
  public boolean isPushRateStrategyTypeSetToInterOrIntra() {
    return "INTER".equals(pointofworkPushRateStrategyType) || "INTRA".equals(pointofworkPushRateStrategyType);
  }

  public static PointOfWork hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(PointOfWork.class, inGkey);
  }

  public static PointOfWork findByPkey(Long inYardGkey, Long inPkey) {
    return (PointOfWork) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("PointOfWork")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointofworkYard.yrdGkey"), inYardGkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointofworkPkey"), inPkey)));
  }

  public static PointOfWork findPointOfWorkByCheId(Long inCheId, Serializable inYardGkey) {
    return (PointOfWork) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("PointOfWork")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointofworkYard.yrdGkey"), inYardGkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointofworkCheId"), inCheId)));
  }

  public static PointOfWork findPointOfWorkByName(String inName, Serializable inYardGkey) {
    return (PointOfWork) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("PointOfWork")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointofworkYard.yrdGkey"), inYardGkey))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("pointofworkName"), inName)));
  }

  public static PointOfWork findPointOfWorkByName(String inName, Yard inYard) {
    return findPointOfWorkByName(inName, inYard.getYrdGkey());
  }

  /** The point of work of a quay crane: the one whose CHE id is the crane's. */
  public static PointOfWork findPointOfWorkByQCCheId(Long inCheId, Yard inYard) {
    return findPointOfWorkByCheId(inCheId, inYard.getYrdGkey());
  }
}
