package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a commodity with its temperature limits, kept by the stand-in persistence. */
public class Commodity extends HibernatingEntity {

  private Long cmdyGkey;
  private String cmdyId;
  private String cmdyShortName;
  private String cmdyDescription;
  private Commodity cmdyArchetype;
  private Double cmdyTempMin;
  private Double cmdyTempMax;

  public Serializable getPrimaryKey() {
    return cmdyGkey;
  }

  public Long getCmdyGkey() {
    return cmdyGkey;
  }

  public void setCmdyGkey(Long inValue) {
    cmdyGkey = inValue;
  }

  public String getCmdyId() {
    return cmdyId;
  }

  public void setCmdyId(String inValue) {
    cmdyId = inValue;
  }

  public String getCmdyShortName() {
    return cmdyShortName;
  }

  public void setCmdyShortName(String inValue) {
    cmdyShortName = inValue;
  }

  public String getCmdyDescription() {
    return cmdyDescription;
  }

  public void setCmdyDescription(String inValue) {
    cmdyDescription = inValue;
  }

  public Commodity getCmdyArchetype() {
    return cmdyArchetype;
  }

  public void setCmdyArchetype(Commodity inValue) {
    cmdyArchetype = inValue;
  }

  public Double getCmdyTempMin() {
    return cmdyTempMin;
  }

  public void setCmdyTempMin(Double inValue) {
    cmdyTempMin = inValue;
  }

  public Double getCmdyTempMax() {
    return cmdyTempMax;
  }

  public void setCmdyTempMax(Double inValue) {
    cmdyTempMax = inValue;
  }

  public static Commodity findCommodity(String inId) {
    return (Commodity) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Commodity").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cmdyId"), inId)));
  }

  public static Commodity findOrCreateCommodity(String inId) {
    return findOrCreateCommodityProxy(inId, inId, null);
  }

  public static Commodity findOrCreateCommodityProxy(String inId, String inShortName, String inDescription) {
    Commodity cmdy = findCommodity(inId);
    if (cmdy == null) {
      cmdy = new Commodity();
      cmdy.setCmdyId(inId);
      cmdy.setCmdyShortName(inShortName);
      cmdy.setCmdyDescription(inDescription);
      HibernateApi.getInstance().save(cmdy);
    }
    return cmdy;
  }

  public void updateCmdyTempMin(Double inTemp) {
    cmdyTempMin = inTemp;
  }

  public void updateCmdyTempMax(Double inTemp) {
    cmdyTempMax = inTemp;
  }
}
