package com.talbero.argo.business.security;

import com.talbero.argo.business.model.Operator;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.security.authorization.IPrivilege;
import com.talbero.security.business.user.SecRole;

/** Stand-in for the host framework: a security role of an operator, kept by the stand-in persistence. */
public class ArgoSecRole extends SecRole {

  private Operator argroleOperator;

  public Operator getArgroleOperator() {
    return argroleOperator;
  }

  public void setArgroleOperator(Operator inOperator) {
    argroleOperator = inOperator;
  }

  public void removePrivilege(IPrivilege inPrivilege) {
    getRolePrivileges().remove(inPrivilege.getPrivilegeId().getKey());
  }

  public static ArgoSecRole findArgoSecRole(String inName) {
    return (ArgoSecRole) HibernateApi.getInstance().getUniqueEntityByDomainQuery(QueryUtils.createDomainQuery("ArgoSecRole")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("roleSecName"), inName)));
  }

  public static ArgoSecRole findOrCreateSecRole(String inName) {
    ArgoSecRole role = findArgoSecRole(inName);
    if (role == null) {
      role = new ArgoSecRole();
      role.setRoleSecName(inName);
      HibernateApi.getInstance().save(role);
    }
    return role;
  }
}
