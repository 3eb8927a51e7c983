package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a special stowage code, kept by the stand-in persistence. */
public class SpecialStow extends HibernatingEntity {

  private Long stwGkey;
  private String stwId;
  private String stwDescription;

  public Serializable getPrimaryKey() {
    return stwGkey;
  }

  public Long getStwGkey() {
    return stwGkey;
  }

  public void setStwGkey(Long inValue) {
    stwGkey = inValue;
  }

  public String getStwId() {
    return stwId;
  }

  public void setStwId(String inValue) {
    stwId = inValue;
  }

  public String getStwDescription() {
    return stwDescription;
  }

  public void setStwDescription(String inValue) {
    stwDescription = inValue;
  }

  public static SpecialStow findSpecialStow(String inId) {
    return (SpecialStow) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("SpecialStow").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stwId"), inId)));
  }

  public static SpecialStow findOrCreateSpecialStow(String inId) {
    SpecialStow e = (SpecialStow) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("SpecialStow").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("stwId"), inId)));
    if (e == null) {
      e = new SpecialStow();
      e.setStwId(inId);
      HibernateApi.getInstance().save(e);
    }
    return e;
  }
}
