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

/** Stand-in for the host framework: a kind of equipment damage, kept by the stand-in persistence. */
public class EquipDamageType extends HibernatingEntity {

  private Long eqdmgtypGkey;
  private String eqdmgtypId;
  private String eqdmgtypDescription;
  private EquipClassEnum eqdmgtypEqClass;

  public Serializable getPrimaryKey() {
    return eqdmgtypGkey;
  }

  public Long getEqdmgtypGkey() {
    return eqdmgtypGkey;
  }

  public void setEqdmgtypGkey(Long inValue) {
    eqdmgtypGkey = inValue;
  }

  public String getEqdmgtypId() {
    return eqdmgtypId;
  }

  public void setEqdmgtypId(String inValue) {
    eqdmgtypId = inValue;
  }

  public String getEqdmgtypDescription() {
    return eqdmgtypDescription;
  }

  public void setEqdmgtypDescription(String inValue) {
    eqdmgtypDescription = inValue;
  }

  public EquipClassEnum getEqdmgtypEqClass() {
    return eqdmgtypEqClass;
  }

  public void setEqdmgtypEqClass(EquipClassEnum inValue) {
    eqdmgtypEqClass = inValue;
  }

  public static EquipDamageType findEquipDamageType(String inId, EquipClassEnum inEqClass) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EquipDamageType").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqdmgtypId"), inId)));
    for (Object o : list) {
      if (inEqClass == null || inEqClass.equals(((EquipDamageType) o).getEqdmgtypEqClass())) {
        return (EquipDamageType) o;
      }
    }
    return null;
  }

  public static EquipDamageType findOrCreateEquipDamageType(String inId, String inDescription, EquipClassEnum inEqClass) {
    EquipDamageType e = findEquipDamageType(inId, inEqClass);
    if (e == null) {
      e = new EquipDamageType();
      e.setEqdmgtypId(inId);
      e.setEqdmgtypEqClass(inEqClass);
      e.setEqdmgtypDescription(inDescription);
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
