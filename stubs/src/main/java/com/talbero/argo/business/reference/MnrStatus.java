package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a maintenance and repair status, kept by the stand-in persistence. */
public class MnrStatus extends HibernatingEntity {

  private Long mnrstatGkey;
  private String mnrstatId;

  public Serializable getPrimaryKey() {
    return mnrstatGkey;
  }

  public Long getMnrstatGkey() {
    return mnrstatGkey;
  }

  public void setMnrstatGkey(Long inValue) {
    mnrstatGkey = inValue;
  }

  public String getMnrstatId() {
    return mnrstatId;
  }

  public void setMnrstatId(String inValue) {
    mnrstatId = inValue;
  }

  public static MnrStatus findOrCreateMnrStatus(String inId) {
    MnrStatus e = (MnrStatus) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("MnrStatus").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("mnrstatId"), inId)));
    if (e == null) {
      e = new MnrStatus();
      e.setMnrstatId(inId);
      HibernateApi.getInstance().save(e);
    }
    return e;
  }
}
