package com.talbero.argo.business.model;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: the operator, top level of the scope, kept by the stand-in persistence. */
public class Operator extends HibernatingEntity {

  private Long oprGkey;
  private String oprId;
  private String oprName;
  private Boolean oprEnforceSingleEqUse = Boolean.FALSE;

  public Serializable getPrimaryKey() {
    return oprGkey;
  }

  public Long getOprGkey() {
    return oprGkey;
  }

  public void setOprGkey(Long inOprGkey) {
    oprGkey = inOprGkey;
  }

  public String getOprId() {
    return oprId;
  }

  public void setOprId(String inOprId) {
    oprId = inOprId;
  }

  public String getOprName() {
    return oprName;
  }

  public void setOprName(String inOprName) {
    oprName = inOprName;
  }

  public Boolean getOprEnforceSingleEqUse() {
    return oprEnforceSingleEqUse;
  }

  public void setOprEnforceSingleEqUse(Boolean inValue) {
    oprEnforceSingleEqUse = inValue;
  }

  public String getId() {
    return oprId;
  }

  public static Operator findOperator(String inId) {
    return (Operator) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("Operator")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("oprId"), inId)));
  }
}
