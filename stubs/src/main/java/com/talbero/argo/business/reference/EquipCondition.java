package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: an equipment condition code, kept by the stand-in persistence. */
public class EquipCondition extends HibernatingEntity {

  private Long eqcondGkey;
  private String eqcondId;

  public Serializable getPrimaryKey() {
    return eqcondGkey;
  }

  public Long getEqcondGkey() {
    return eqcondGkey;
  }

  public void setEqcondGkey(Long inValue) {
    eqcondGkey = inValue;
  }

  public String getEqcondId() {
    return eqcondId;
  }

  public void setEqcondId(String inValue) {
    eqcondId = inValue;
  }

  public static EquipCondition findEquipCondition(String inId) {
    return (EquipCondition) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("EquipCondition").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqcondId"), inId)));
  }

  public static EquipCondition findOrCreateEquipCondition(String inId) {
    EquipCondition e = (EquipCondition) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("EquipCondition").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqcondId"), inId)));
    if (e == null) {
      e = new EquipCondition();
      e.setEqcondId(inId);
      HibernateApi.getInstance().save(e);
    }
    return e;
  }
}
