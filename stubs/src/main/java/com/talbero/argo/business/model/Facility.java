package com.talbero.argo.business.model;

import com.talbero.argo.business.reference.RoutingPoint;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;
import java.util.TimeZone;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: a facility of a complex, with its yards and routing point, kept by the stand-in persistence. */
public class Facility extends HibernatingEntity {

  private Long fcyGkey;
  private String fcyId;
  private String fcyName;
  private Complex fcyComplex;
  private RoutingPoint fcyRoutingPoint;
  private Boolean fcyNonOperational = Boolean.FALSE;
  private Long fcyTeuGreen;
  private Long fcyTeuYellow;
  private Long fcyTeuRed;
  private String fcyTimeZoneId;
  private LifeCycleStateEnum lifeCycleState = LifeCycleStateEnum.ACTIVE;

  public Serializable getPrimaryKey() {
    return fcyGkey;
  }

  public Long getFcyGkey() {
    return fcyGkey;
  }

  public void setFcyGkey(Long inFcyGkey) {
    fcyGkey = inFcyGkey;
  }

  public String getFcyId() {
    return fcyId;
  }

  public void setFcyId(String inFcyId) {
    fcyId = inFcyId;
  }

  public String getFcyName() {
    return fcyName;
  }

  public void setFcyName(String inFcyName) {
    fcyName = inFcyName;
  }

  public Complex getFcyComplex() {
    return fcyComplex;
  }

  public void setFcyComplex(Complex inFcyComplex) {
    fcyComplex = inFcyComplex;
  }

  public RoutingPoint getFcyRoutingPoint() {
    return fcyRoutingPoint;
  }

  public void setFcyRoutingPoint(RoutingPoint inFcyRoutingPoint) {
    fcyRoutingPoint = inFcyRoutingPoint;
  }

  public Boolean getFcyNonOperational() {
    return fcyNonOperational;
  }

  public void setFcyNonOperational(Boolean inValue) {
    fcyNonOperational = inValue;
  }

  public boolean isFcyNonOperational() {
    return Boolean.TRUE.equals(fcyNonOperational);
  }

  public Long getFcyTeuGreen() {
    return fcyTeuGreen;
  }

  public void setFcyTeuGreen(Long inValue) {
    fcyTeuGreen = inValue;
  }

  public Long getFcyTeuYellow() {
    return fcyTeuYellow;
  }

  public void setFcyTeuYellow(Long inValue) {
    fcyTeuYellow = inValue;
  }

  public Long getFcyTeuRed() {
    return fcyTeuRed;
  }

  public void setFcyTeuRed(Long inValue) {
    fcyTeuRed = inValue;
  }

  public String getFcyTimeZoneId() {
    return fcyTimeZoneId;
  }

  public void setFcyTimeZoneId(String inValue) {
    fcyTimeZoneId = inValue;
  }

  public LifeCycleStateEnum getLifeCycleState() {
    return lifeCycleState;
  }

  public void setLifeCycleState(LifeCycleStateEnum inValue) {
    lifeCycleState = inValue;
  }

  public String getId() {
    return fcyId;
  }

  public TimeZone getTimeZone() {
    if (fcyTimeZoneId != null) {
      return TimeZone.getTimeZone(fcyTimeZoneId);
    }
    return fcyComplex == null ? TimeZone.getDefault() : fcyComplex.getTimeZone();
  }

  public Yard getActiveYard() throws BizViolation {
    List yards = Yard.findActiveYardsForFacility(this);
    return yards.isEmpty() ? null : (Yard) yards.get(0);
  }

  public FacilityRelay findFacilityRelayToPoint(RoutingPoint inPoint) {
    for (Object o : FacilityRelay.findRelaysFrom(this)) {
      FacilityRelay relay = (FacilityRelay) o;
      Facility to = relay.getFcyrelayToFacility();
      if (to != null && inPoint != null && inPoint.equals(to.getFcyRoutingPoint())) {
        return relay;
      }
    }
    return null;
  }

  public boolean isRelayPoint(RoutingPoint inPoint) {
    return findFacilityRelayToPoint(inPoint) != null;
  }

  private static DomainQuery query(String inId) {
    return QueryUtils.createDomainQuery("Facility").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("fcyId"), inId));
  }

  public static Facility findFacility(String inId) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(query(inId));
    return list.isEmpty() ? null : (Facility) list.get(0);
  }

  public static Facility findFacility(String inId, Complex inComplex) {
    return (Facility) HibernateApi.getInstance().getUniqueEntityByDomainQuery(
        query(inId).addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("fcyComplex"), inComplex)));
  }

  /** Finds the active facility of the complex at the routing point, other than the one given. */
  public static Facility findFacilityByRoutingPoint(RoutingPoint inPoint, Complex inComplex, Facility inExcluded) {
    for (Object o : inComplex.getActiveFacilities()) {
      Facility fcy = (Facility) o;
      if (!fcy.equals(inExcluded) && inPoint != null && inPoint.equals(fcy.getFcyRoutingPoint())) {
        return fcy;
      }
    }
    return null;
  }

  public static Facility findOrCreateFacility(String inId, String inName, Complex inComplex, RoutingPoint inPoint) {
    Facility fcy = findFacility(inId, inComplex);
    if (fcy == null) {
      fcy = new Facility();
      fcy.setFcyId(inId);
      fcy.setFcyName(inName);
      fcy.setFcyComplex(inComplex);
      fcy.setFcyRoutingPoint(inPoint);
      HibernateApi.getInstance().save(fcy);
      inComplex.getCpxFcySet().add(fcy);
    }
    return fcy;
  }
}
