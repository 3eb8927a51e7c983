package com.talbero.argo.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: an exchange lane of the yard where trucks are served, with the truck visit in it, kept by the stand-in persistence. */
public class ExchangeLane extends HibernatingEntity {

  private Long exlaneGkey;

  public Long getExlaneGkey() {
    return exlaneGkey;
  }

  public void setExlaneGkey(Long inExlaneGkey) {
    exlaneGkey = inExlaneGkey;
  }

  public Serializable getPrimaryKey() {
    return exlaneGkey;
  }

  private String laneId;
  private CarrierVisit laneCarrierVisit;

  public String getLaneId() {
    return laneId;
  }

  public void setLaneId(String inValue) {
    laneId = inValue;
  }

  public CarrierVisit getLaneCarrierVisit() {
    return laneCarrierVisit;
  }

  public void setLaneCarrierVisit(CarrierVisit inValue) {
    laneCarrierVisit = inValue;
  }
  public boolean isCarrierInLane(CarrierVisit inCv) {
    return inCv != null && inCv.equals(laneCarrierVisit);
  }

  public static ExchangeLane findById(String inLaneId) {
    return (ExchangeLane) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ExchangeLane")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("laneId"), inLaneId)));
  }
}
