package com.talbero.argo.business.security;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArgoSecRole, kept by the stand-in persistence. */
public class ArgoSecRole extends HibernatingEntity {

  private Long roleGkey;

  public Long getRoleGkey() {
    return roleGkey;
  }

  public void setRoleGkey(Long inRoleGkey) {
    roleGkey = inRoleGkey;
  }

  public Serializable getPrimaryKey() {
    return roleGkey;
  }
}
