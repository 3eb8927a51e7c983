package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArgoBizRolePrivilege, kept by the stand-in persistence. */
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
}
