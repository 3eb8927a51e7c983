package com.talbero.argo.business.model;

import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a privilege constrained to the business units of one role (e.g. a line operator sees only its units), kept by the stand-in persistence. */
public class ArgoBizRolePrivilege extends HibernatingEntity {

  private Long brpGkey;

  public Long getBrpGkey() {
    return brpGkey;
  }

  public void setBrpGkey(Long inBrpGkey) {
    brpGkey = inBrpGkey;
  }

  public Serializable getPrimaryKey() {
    return brpGkey;
  }

  private String roprvPrivilegeId;
  private String roprvBasePrivilegeId;
  private BizRoleEnum roprvRole;
  private Long roprvOperator;

  public String getRoprvPrivilegeId() {
    return roprvPrivilegeId;
  }

  public void setRoprvPrivilegeId(String inValue) {
    roprvPrivilegeId = inValue;
  }

  public String getRoprvBasePrivilegeId() {
    return roprvBasePrivilegeId;
  }

  public void setRoprvBasePrivilegeId(String inValue) {
    roprvBasePrivilegeId = inValue;
  }

  public BizRoleEnum getRoprvRole() {
    return roprvRole;
  }

  public void setRoprvRole(BizRoleEnum inValue) {
    roprvRole = inValue;
  }

  public Long getRoprvOperator() {
    return roprvOperator;
  }

  public void setRoprvOperator(Long inValue) {
    roprvOperator = inValue;
  }
  /** The id of the privilege constrained to the role: the base id and the role, e.g. UNIT_VIEW_LINEOP. */
  public static String generateNewPrivilegeId(String inBasePrivilegeId, BizRoleEnum inRole) {
    return inBasePrivilegeId + "_" + inRole.getKey();
  }

  public static ArgoBizRolePrivilege findByPrivilegeId(String inPrivilegeId) {
    return (ArgoBizRolePrivilege) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ArgoBizRolePrivilege")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("roprvPrivilegeId"), inPrivilegeId)));
  }
}
