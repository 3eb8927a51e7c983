package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a crane delay type, kept by the stand-in persistence. */
public class CraneDelayType extends HibernatingEntity {

  private Long crndlyGkey;
  private String crndlyId;
  private Boolean crndlyIsStoppedByNewWork = Boolean.FALSE;

  public Serializable getPrimaryKey() {
    return crndlyGkey;
  }

  public Long getCrndlyGkey() {
    return crndlyGkey;
  }

  public void setCrndlyGkey(Long inValue) {
    crndlyGkey = inValue;
  }

  public String getCrndlyId() {
    return crndlyId;
  }

  public void setCrndlyId(String inValue) {
    crndlyId = inValue;
  }

  public Boolean getCrndlyIsStoppedByNewWork() {
    return crndlyIsStoppedByNewWork;
  }

  public void setCrndlyIsStoppedByNewWork(Boolean inValue) {
    crndlyIsStoppedByNewWork = inValue;
  }

  public static CraneDelayType findCraneDelayType(String inId) {
    return (CraneDelayType) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("CraneDelayType")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("crndlyId"), inId)));
  }
}
