package com.talbero.argo.business.security;

import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the host framework: a group of business units that users can be assigned to, kept by the stand-in persistence. */
public class BizGroup extends HibernatingEntity {

  private Long bizgrpGkey;
  private String bizgrpId;
  private String bizgrpName;
  private Set<ScopedBizUnit> bizgrpBizUnits = new HashSet<ScopedBizUnit>();

  public Long getBizgrpGkey() {
    return bizgrpGkey;
  }

  public void setBizgrpGkey(Long inBizgrpGkey) {
    bizgrpGkey = inBizgrpGkey;
  }

  public Serializable getPrimaryKey() {
    return bizgrpGkey;
  }

  public String getBizgrpId() {
    return bizgrpId;
  }

  public void setBizgrpId(String inValue) {
    bizgrpId = inValue;
  }

  public String getBizgrpName() {
    return bizgrpName;
  }

  public void setBizgrpName(String inValue) {
    bizgrpName = inValue;
  }

  public Set<ScopedBizUnit> getBizgrpBizUnits() {
    return bizgrpBizUnits;
  }

  public void addBizUnit(ScopedBizUnit inBizUnit) {
    bizgrpBizUnits.add(inBizUnit);
  }

  public static BizGroup find(String inId) {
    return (BizGroup) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("BizGroup")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bizgrpId"), inId)));
  }

  public static BizGroup findOrCreate(String inId, String inName) {
    BizGroup group = find(inId);
    if (group == null) {
      group = new BizGroup();
      group.setBizgrpId(inId);
      group.setBizgrpName(inName);
      HibernateApi.getInstance().save(group);
    }
    return group;
  }
}
