package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: an equipment component that can be damaged, kept by the stand-in persistence. */
public class EqComponent extends HibernatingEntity {

  private Long eqcmpGkey;
  private String eqcmpId;
  private String eqcmpDescription;
  private EquipClassEnum eqcmpEqClass;

  public Serializable getPrimaryKey() {
    return eqcmpGkey;
  }

  public Long getEqcmpGkey() {
    return eqcmpGkey;
  }

  public void setEqcmpGkey(Long inValue) {
    eqcmpGkey = inValue;
  }

  public String getEqcmpId() {
    return eqcmpId;
  }

  public void setEqcmpId(String inValue) {
    eqcmpId = inValue;
  }

  public String getEqcmpDescription() {
    return eqcmpDescription;
  }

  public void setEqcmpDescription(String inValue) {
    eqcmpDescription = inValue;
  }

  public EquipClassEnum getEqcmpEqClass() {
    return eqcmpEqClass;
  }

  public void setEqcmpEqClass(EquipClassEnum inValue) {
    eqcmpEqClass = inValue;
  }

  public static EqComponent findEqComponent(String inId, EquipClassEnum inEqClass) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EqComponent").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqcmpId"), inId)));
    for (Object o : list) {
      if (inEqClass == null || inEqClass.equals(((EqComponent) o).getEqcmpEqClass())) {
        return (EqComponent) o;
      }
    }
    return null;
  }

  public static EqComponent findOrCreateEqComponent(String inId, String inDescription, EquipClassEnum inEqClass) {
    EqComponent e = findEqComponent(inId, inEqClass);
    if (e == null) {
      e = new EqComponent();
      e.setEqcmpId(inId);
      e.setEqcmpEqClass(inEqClass);
      e.setEqcmpDescription(inDescription);
      HibernateApi.getInstance().save(e);
    }
    return e;
  }

  private LifeCycleStateEnum lifeCycleState = LifeCycleStateEnum.ACTIVE;

  public LifeCycleStateEnum getLifeCycleState() {
    return lifeCycleState;
  }

  public void setLifeCycleState(LifeCycleStateEnum inValue) {
    lifeCycleState = inValue;
  }
}
