package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: an itinerary, the ordered points a carrier service calls at, kept by the stand-in persistence. */
public class CarrierItinerary extends HibernatingEntity {

  private Long itinGkey;
  private String itinId;
  private List itinPoints = new ArrayList();

  public Serializable getPrimaryKey() {
    return itinGkey;
  }

  public Long getItinGkey() {
    return itinGkey;
  }

  public void setItinGkey(Long inValue) {
    itinGkey = inValue;
  }

  public String getItinId() {
    return itinId;
  }

  public void setItinId(String inValue) {
    itinId = inValue;
  }

  public List getItinPoints() {
    return itinPoints;
  }

  public void setItinPoints(List inValue) {
    itinPoints = inValue;
  }

  public static CarrierItinerary hydrate(Serializable inGkey) {
    return (CarrierItinerary) HibernateApi.getInstance().load(CarrierItinerary.class, inGkey);
  }

  public static CarrierItinerary findCarrierItinerary(String inId) {
    return (CarrierItinerary) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("CarrierItinerary").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("itinId"), inId)));
  }

  public static CarrierItinerary findOrCreateCarrierItinerary(String inId, String[] inPointIds) {
    CarrierItinerary itin = findCarrierItinerary(inId);
    if (itin == null) {
      itin = new CarrierItinerary();
      itin.setItinId(inId);
      HibernateApi.getInstance().save(itin);
    }
    if (inPointIds != null) {
      for (String id : inPointIds) {
        itin.addPoint(id);
      }
    }
    return itin;
  }

  private void addPoint(String inPointId) {
    RoutingPoint rp = RoutingPoint.findOrCreateRoutingPoint(inPointId, null);
    if (!itinPoints.contains(rp)) {
      itinPoints.add(rp);
    }
  }

  /** Adds a call at a point, followed by the points called at afterwards. */
  public void addCarrierCall(String inPointId, String inCallNbr, String inCallDirection, String[] inNextPointIds) {
    addPoint(inPointId);
    for (String id : inNextPointIds) {
      addPoint(id);
    }
  }

  public void addCarrierCall(String inPointId, String inCallNbr, String inCallDirection) {
    addCarrierCall(inPointId, inCallNbr, inCallDirection, new String[0]);
  }

  public void addCarrierCall(String inPointId, String inCallNbr, String[] inNextPointIds) {
    addCarrierCall(inPointId, inCallNbr, null, inNextPointIds);
  }

  public boolean isPointInItinerary(RoutingPoint inPoint) {
    return itinPoints.contains(inPoint);
  }

  /** Whether the second point comes after the first in the itinerary. */
  public boolean isSubPoint(Object inCarrierVisit, RoutingPoint inFrom, RoutingPoint inTo) {
    int from = itinPoints.indexOf(inFrom);
    int to = itinPoints.indexOf(inTo);
    return to >= 0 && (inFrom == null || from >= 0 && from < to);
  }
}
