package com.talbero.spatial.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a bin context (what bins of a model are for), kept by the stand-in persistence. */
public class BinContext extends HibernatingEntity {
  private Long bcxGkey;
  private String bcxId;

  public static BinContext findBinContext(String inId) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("BinContext").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bcxId"), inId)));
    return list.isEmpty() ? null : (BinContext) list.get(0);
  }

  @Override
  public Serializable getPrimaryKey() {
    return bcxGkey;
  }

  public Long getBcxGkey() { return bcxGkey; }
  public void setBcxGkey(Long inGkey) { bcxGkey = inGkey; }
  public String getBcxId() { return bcxId; }
  public void setBcxId(String inId) { bcxId = inId; }
}
