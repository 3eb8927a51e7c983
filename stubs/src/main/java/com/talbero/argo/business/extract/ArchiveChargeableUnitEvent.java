package com.talbero.argo.business.extract;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: the archived copy of a chargeable unit event, kept by the stand-in persistence. */
public class ArchiveChargeableUnitEvent extends HibernatingEntity {

  private Long abexuGkey;

  public Long getAbexuGkey() {
    return abexuGkey;
  }

  public void setAbexuGkey(Long inAbexuGkey) {
    abexuGkey = inAbexuGkey;
  }

  public Serializable getPrimaryKey() {
    return abexuGkey;
  }

  private Long arBexuOriginalGkey;
  private Date arBexuArchiveDate;

  public Long getArBexuOriginalGkey() {
    return arBexuOriginalGkey;
  }

  public void setArBexuOriginalGkey(Long inValue) {
    arBexuOriginalGkey = inValue;
  }

  public Date getArBexuArchiveDate() {
    return arBexuArchiveDate;
  }

  public void setArBexuArchiveDate(Date inValue) {
    arBexuArchiveDate = inValue;
  }
  public static ArchiveChargeableUnitEvent findByOriginalGkey(Serializable inGkey) {
    return (ArchiveChargeableUnitEvent) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ArchiveChargeableUnitEvent")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("arBexuOriginalGkey"), inGkey)));
  }
}
