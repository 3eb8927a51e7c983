package com.talbero.argo.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: the state of the purge of one entity by one purge job (last and total counts purged), kept by the stand-in persistence. */
public class ArchivePurgeStateTable extends HibernatingEntity {

  private Long apsGkey;

  public Long getApsGkey() {
    return apsGkey;
  }

  public void setApsGkey(Long inApsGkey) {
    apsGkey = inApsGkey;
  }

  public Serializable getPrimaryKey() {
    return apsGkey;
  }

  private String apsJobName;
  private String apsEntityName;
  private Long archLastCount;
  private Long archTotalPurged;

  public String getApsJobName() {
    return apsJobName;
  }

  public void setApsJobName(String inValue) {
    apsJobName = inValue;
  }

  public String getApsEntityName() {
    return apsEntityName;
  }

  public void setApsEntityName(String inValue) {
    apsEntityName = inValue;
  }

  public Long getArchLastCount() {
    return archLastCount;
  }

  public void setArchLastCount(Long inValue) {
    archLastCount = inValue;
  }

  public Long getArchTotalPurged() {
    return archTotalPurged;
  }

  public void setArchTotalPurged(Long inValue) {
    archTotalPurged = inValue;
  }
  public static ArchivePurgeStateTable findArchivePurgeState(String inJobName, String inEntityName) {
    return (ArchivePurgeStateTable) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ArchivePurgeStateTable")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("apsJobName"), inJobName))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("apsEntityName"), inEntityName)));
  }
}
