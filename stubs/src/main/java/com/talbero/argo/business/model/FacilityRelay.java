package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a relay from one facility to the next with its default carrier mode, kept by the stand-in persistence. */
public class FacilityRelay extends HibernatingEntity {

  private Long fcyrelayGkey;
  private Facility fcyrelayFromFacility;
  private Facility fcyrelayToFacility;
  private LocTypeEnum fcyrelayCarrierModeDefault;
  private Long fcyrelayMinHours;
  private Long fcyrelayMaxHours;

  public Serializable getPrimaryKey() {
    return fcyrelayGkey;
  }

  public Long getFcyrelayGkey() {
    return fcyrelayGkey;
  }

  public void setFcyrelayGkey(Long inValue) {
    fcyrelayGkey = inValue;
  }

  public Facility getFcyrelayFromFacility() {
    return fcyrelayFromFacility;
  }

  public void setFcyrelayFromFacility(Facility inValue) {
    fcyrelayFromFacility = inValue;
  }

  public Facility getFcyrelayToFacility() {
    return fcyrelayToFacility;
  }

  public void setFcyrelayToFacility(Facility inValue) {
    fcyrelayToFacility = inValue;
  }

  public LocTypeEnum getFcyrelayCarrierModeDefault() {
    return fcyrelayCarrierModeDefault;
  }

  public void setFcyrelayCarrierModeDefault(LocTypeEnum inValue) {
    fcyrelayCarrierModeDefault = inValue;
  }

  public Long getFcyrelayMinHours() {
    return fcyrelayMinHours;
  }

  public void setFcyrelayMinHours(Long inValue) {
    fcyrelayMinHours = inValue;
  }

  public Long getFcyrelayMaxHours() {
    return fcyrelayMaxHours;
  }

  public void setFcyrelayMaxHours(Long inValue) {
    fcyrelayMaxHours = inValue;
  }

  static List findRelaysFrom(Facility inFrom) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("FacilityRelay")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("fcyrelayFromFacility"), inFrom)));
  }

  public static FacilityRelay findFacilityRelay(Facility inFrom, Facility inTo) {
    for (Object o : findRelaysFrom(inFrom)) {
      if (inTo != null && inTo.equals(((FacilityRelay) o).getFcyrelayToFacility())) {
        return (FacilityRelay) o;
      }
    }
    return null;
  }

  public static FacilityRelay findFacilityRelayWithoutScoping(Facility inFrom, Facility inTo) {
    return findFacilityRelay(inFrom, inTo);
  }

  public static FacilityRelay findOrCreateFacilityRelay(Facility inFrom, Facility inTo, LocTypeEnum inMode, Long inMinHours, Long inMaxHours) {
    FacilityRelay relay = findFacilityRelay(inFrom, inTo);
    if (relay == null) {
      relay = new FacilityRelay();
      relay.setFcyrelayFromFacility(inFrom);
      relay.setFcyrelayToFacility(inTo);
      HibernateApi.getInstance().save(relay);
    }
    relay.setFcyrelayCarrierModeDefault(inMode);
    relay.setFcyrelayMinHours(inMinHours);
    relay.setFcyrelayMaxHours(inMaxHours);
    return relay;
  }
}
