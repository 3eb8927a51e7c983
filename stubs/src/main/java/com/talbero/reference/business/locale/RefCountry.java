package com.talbero.reference.business.locale;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a country of the reference data, kept by the stand-in persistence. */
public class RefCountry extends HibernatingEntity {
  private Long cntryGkey;
  private String cntryCode;
  private String cntryName;

  public static RefCountry findCountry(String inCode) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(
        QueryUtils.createDomainQuery("RefCountry").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cntryCode"), inCode)));
    return list.isEmpty() ? null : (RefCountry) list.get(0);
  }

  @Override
  public Serializable getPrimaryKey() {
    return cntryGkey;
  }

  public Long getCntryGkey() { return cntryGkey; }
  public void setCntryGkey(Long inGkey) { cntryGkey = inGkey; }
  public String getCntryCode() { return cntryCode; }
  public void setCntryCode(String inCode) { cntryCode = inCode; }
  public String getCntryName() { return cntryName; }
  public void setCntryName(String inName) { cntryName = inName; }
}
