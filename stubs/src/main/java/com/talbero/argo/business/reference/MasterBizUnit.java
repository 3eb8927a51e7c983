package com.talbero.argo.business.reference;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;
import java.util.List;

/** Stand-in for the host framework: a master business unit grouping business units, kept by the stand-in persistence. */
public class MasterBizUnit extends HibernatingEntity {

  private Long bizuGkey;
  private String bizuId;
  private BizRoleEnum bizuRole;
  private String bizuName;

  public Serializable getPrimaryKey() {
    return bizuGkey;
  }

  public Long getBizuGkey() {
    return bizuGkey;
  }

  public void setBizuGkey(Long inValue) {
    bizuGkey = inValue;
  }

  public String getBizuId() {
    return bizuId;
  }

  public void setBizuId(String inValue) {
    bizuId = inValue;
  }

  public BizRoleEnum getBizuRole() {
    return bizuRole;
  }

  public void setBizuRole(BizRoleEnum inValue) {
    bizuRole = inValue;
  }

  public String getBizuName() {
    return bizuName;
  }

  public void setBizuName(String inValue) {
    bizuName = inValue;
  }

  public static MasterBizUnit findOrCreateBizUnit(String inId, BizRoleEnum inRole, String inName) {
    List list = HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("MasterBizUnit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("bizuId"), inId)));
    if (!list.isEmpty()) {
      return (MasterBizUnit) list.get(0);
    }
    MasterBizUnit bizu = new MasterBizUnit();
    bizu.setBizuId(inId);
    bizu.setBizuRole(inRole);
    bizu.setBizuName(inName);
    HibernateApi.getInstance().save(bizu);
    return bizu;
  }
}
