package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.LocTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a carrier service with its mode and itinerary, kept by the stand-in persistence. */
public class CarrierService extends HibernatingEntity {

  private Long srvcGkey;
  private String srvcId;
  private String srvcName;
  private LocTypeEnum srvcCarrierMode;
  private CarrierItinerary srvcItinerary;

  public Serializable getPrimaryKey() {
    return srvcGkey;
  }

  public Long getSrvcGkey() {
    return srvcGkey;
  }

  public void setSrvcGkey(Long inValue) {
    srvcGkey = inValue;
  }

  public String getSrvcId() {
    return srvcId;
  }

  public void setSrvcId(String inValue) {
    srvcId = inValue;
  }

  public String getSrvcName() {
    return srvcName;
  }

  public void setSrvcName(String inValue) {
    srvcName = inValue;
  }

  public LocTypeEnum getSrvcCarrierMode() {
    return srvcCarrierMode;
  }

  public void setSrvcCarrierMode(LocTypeEnum inValue) {
    srvcCarrierMode = inValue;
  }

  public CarrierItinerary getSrvcItinerary() {
    return srvcItinerary;
  }

  public void setSrvcItinerary(CarrierItinerary inValue) {
    srvcItinerary = inValue;
  }

  public static CarrierService findCarrierService(String inId) {
    return (CarrierService) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("CarrierService").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("srvcId"), inId)));
  }

  public static CarrierService createCarrierService(String inId, String inName, LocTypeEnum inMode, CarrierItinerary inItinerary) {
    CarrierService srvc = new CarrierService();
    srvc.setSrvcId(inId);
    srvc.setSrvcName(inName);
    srvc.setSrvcCarrierMode(inMode);
    srvc.setSrvcItinerary(inItinerary);
    HibernateApi.getInstance().save(srvc);
    return srvc;
  }

  public static CarrierService findOrCreateCarrierService(String inId, String inName, LocTypeEnum inMode, CarrierItinerary inItinerary) {
    CarrierService srvc = findCarrierService(inId);
    return srvc != null ? srvc : createCarrierService(inId, inName, inMode, inItinerary);
  }
}
