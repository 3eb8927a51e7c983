package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the host framework: an itinerary, the ordered points a carrier service calls at and the points each call serves, kept by the stand-in persistence. */
public class CarrierItinerary extends HibernatingEntity {

  private Long itinGkey;
  private String itinId;
  private List itinPoints = new ArrayList();
  private Map<RoutingPoint, List> itinSubPoints = new HashMap<RoutingPoint, List>();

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
    return HibernateApi.getInstance().load(CarrierItinerary.class, inGkey);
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

  /** Adds a call at a point, with the points served from that call (its sub points). */
  public void addCarrierCall(String inPointId, String inCallNbr, String inCallDirection, String[] inSubPointIds) {
    addPoint(inPointId);
    RoutingPoint call = RoutingPoint.findOrCreateRoutingPoint(inPointId, null);
    for (String id : inSubPointIds) {
      addPoint(id);
      if (!itinSubPoints.containsKey(call)) {
        itinSubPoints.put(call, new ArrayList());
      }
      itinSubPoints.get(call).add(RoutingPoint.findOrCreateRoutingPoint(id, null));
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

  /** Whether the second point is one that the call at the first point serves (a sub point of that call). */
  public boolean isSubPoint(Object inCarrierVisit, RoutingPoint inPoint, RoutingPoint inSubPoint) {
    List subPoints = itinSubPoints.get(inPoint);
    return subPoints != null && subPoints.contains(inSubPoint);
  }
}
