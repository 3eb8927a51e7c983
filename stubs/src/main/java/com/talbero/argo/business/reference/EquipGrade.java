package com.talbero.argo.business.reference;

import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: an equipment grade, kept by the stand-in persistence. */
public class EquipGrade extends HibernatingEntity {

  private Long eqgrdGkey;
  private String eqgrdId;

  public Serializable getPrimaryKey() {
    return eqgrdGkey;
  }

  public Long getEqgrdGkey() {
    return eqgrdGkey;
  }

  public void setEqgrdGkey(Long inValue) {
    eqgrdGkey = inValue;
  }

  public String getEqgrdId() {
    return eqgrdId;
  }

  public void setEqgrdId(String inValue) {
    eqgrdId = inValue;
  }

  public static EquipGrade findEquipGrade(String inId) {
    return (EquipGrade) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("EquipGrade").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqgrdId"), inId)));
  }

  public static EquipGrade findEquipGradeProxy(String inId) {
    return (EquipGrade) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("EquipGrade").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqgrdId"), inId)));
  }

  public static EquipGrade findOrCreateEquipGrade(String inId) {
    EquipGrade e = (EquipGrade) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("EquipGrade").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqgrdId"), inId)));
    if (e == null) {
      e = new EquipGrade();
      e.setEqgrdId(inId);
      HibernateApi.getInstance().save(e);
    }
    return e;
  }
}
