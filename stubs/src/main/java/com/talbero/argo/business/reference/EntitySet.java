package com.talbero.argo.business.reference;

import com.talbero.argo.business.model.Operator;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a named set of entities of an operator, kept by the stand-in persistence. */
public class EntitySet extends HibernatingEntity {

  private Long entsetGkey;
  private String entsetName;
  private Operator entsetOperator;

  public Serializable getPrimaryKey() {
    return entsetGkey;
  }

  public Long getEntsetGkey() {
    return entsetGkey;
  }

  public void setEntsetGkey(Long inValue) {
    entsetGkey = inValue;
  }

  public String getEntsetName() {
    return entsetName;
  }

  public void setEntsetName(String inValue) {
    entsetName = inValue;
  }

  public Operator getEntsetOperator() {
    return entsetOperator;
  }

  public void setEntsetOperator(Operator inValue) {
    entsetOperator = inValue;
  }

  public static EntitySet findOrCreateEntitySet(String inName, Operator inOperator) {
    EntitySet set = (EntitySet) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("EntitySet").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("entsetName"), inName)));
    if (set == null) {
      set = new EntitySet();
      set.setEntsetName(inName);
      set.setEntsetOperator(inOperator);
      HibernateApi.getInstance().save(set);
    }
    return set;
  }
}
