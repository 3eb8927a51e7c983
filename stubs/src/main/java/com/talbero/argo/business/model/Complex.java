package com.talbero.argo.business.model;

import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/** Stand-in for the host framework: a complex of facilities of one operator, kept by the stand-in persistence. */
public class Complex extends HibernatingEntity {

  private Long cpxGkey;
  private String cpxId;
  private String cpxName;
  private Operator cpxOperator;
  private String cpxTimeZoneId;
  private Set cpxFcySet = new HashSet();

  public Serializable getPrimaryKey() {
    return cpxGkey;
  }

  public Long getCpxGkey() {
    return cpxGkey;
  }

  public void setCpxGkey(Long inCpxGkey) {
    cpxGkey = inCpxGkey;
  }

  public String getCpxId() {
    return cpxId;
  }

  public void setCpxId(String inCpxId) {
    cpxId = inCpxId;
  }

  public String getCpxName() {
    return cpxName;
  }

  public void setCpxName(String inCpxName) {
    cpxName = inCpxName;
  }

  public Operator getCpxOperator() {
    return cpxOperator;
  }

  public void setCpxOperator(Operator inCpxOperator) {
    cpxOperator = inCpxOperator;
  }

  public String getCpxTimeZoneId() {
    return cpxTimeZoneId;
  }

  public void setCpxTimeZoneId(String inCpxTimeZoneId) {
    cpxTimeZoneId = inCpxTimeZoneId;
  }

  public Set getCpxFcySet() {
    return cpxFcySet;
  }

  public void setCpxFcySet(Set inCpxFcySet) {
    cpxFcySet = inCpxFcySet;
  }

  public String getId() {
    return cpxId;
  }

  public TimeZone getTimeZone() {
    return cpxTimeZoneId == null ? TimeZone.getDefault() : TimeZone.getTimeZone(cpxTimeZoneId);
  }

  public List<Facility> getActiveFacilities() {
    List<Facility> list = new ArrayList<Facility>();
    for (Object o : cpxFcySet) {
      Facility fcy = (Facility) o;
      if (!LifeCycleStateEnum.OBSOLETE.equals(fcy.getLifeCycleState())) {
        list.add(fcy);
      }
    }
    return list;
  }

  public static Complex findComplex(String inId, Operator inOperator) {
    return (Complex) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Complex")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cpxId"), inId))
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("cpxOperator"), inOperator)));
  }
}
