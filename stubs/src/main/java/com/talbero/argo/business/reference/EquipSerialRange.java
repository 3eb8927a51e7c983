package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.EquipRfrTypeEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a range of container serial numbers of an owner prefix with its reefer type, kept by the stand-in persistence. */
public class EquipSerialRange extends HibernatingEntity {

  private Long eqsrlrngGkey;
  private String eqsrlrngPrefix;
  private String eqsrlrngStart;
  private String eqsrlrngEnd;
  private EquipRfrTypeEnum eqsrlrngRfrType;

  public Serializable getPrimaryKey() {
    return eqsrlrngGkey;
  }

  public Long getEqsrlrngGkey() {
    return eqsrlrngGkey;
  }

  public void setEqsrlrngGkey(Long inValue) {
    eqsrlrngGkey = inValue;
  }

  public String getEqsrlrngPrefix() {
    return eqsrlrngPrefix;
  }

  public void setEqsrlrngPrefix(String inValue) {
    eqsrlrngPrefix = inValue;
  }

  public String getEqsrlrngStart() {
    return eqsrlrngStart;
  }

  public void setEqsrlrngStart(String inValue) {
    eqsrlrngStart = inValue;
  }

  public String getEqsrlrngEnd() {
    return eqsrlrngEnd;
  }

  public void setEqsrlrngEnd(String inValue) {
    eqsrlrngEnd = inValue;
  }

  public EquipRfrTypeEnum getEqsrlrngRfrType() {
    return eqsrlrngRfrType;
  }

  public void setEqsrlrngRfrType(EquipRfrTypeEnum inValue) {
    eqsrlrngRfrType = inValue;
  }

  public static EquipSerialRange findEquipSerialRangeForCtrId(String inCtrId) {
    if (inCtrId == null || inCtrId.length() < 10) {
      return null;
    }
    String serial = inCtrId.substring(4, 10);
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EquipSerialRange").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsrlrngPrefix"), inCtrId.substring(0, 4))))) {
      EquipSerialRange r = (EquipSerialRange) o;
      if (serial.compareTo(r.getEqsrlrngStart()) >= 0 && serial.compareTo(r.getEqsrlrngEnd()) <= 0) {
        return r;
      }
    }
    return null;
  }

  public static EquipSerialRange findOrCreateEquipSerialRange(String inPrefix, String inStart, String inEnd) {
    for (Object o : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("EquipSerialRange").addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("eqsrlrngPrefix"), inPrefix)))) {
      EquipSerialRange r = (EquipSerialRange) o;
      if (inStart.equals(r.getEqsrlrngStart()) && inEnd.equals(r.getEqsrlrngEnd())) {
        return r;
      }
    }
    EquipSerialRange r = new EquipSerialRange();
    r.setEqsrlrngPrefix(inPrefix);
    r.setEqsrlrngStart(inStart);
    r.setEqsrlrngEnd(inEnd);
    HibernateApi.getInstance().save(r);
    return r;
  }
}
