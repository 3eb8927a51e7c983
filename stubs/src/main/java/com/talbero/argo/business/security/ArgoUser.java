package com.talbero.argo.business.security;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArgoUser, kept by the stand-in persistence. */
public class ArgoUser extends HibernatingEntity {

  private Long buserGkey;

  public Long getBuserGkey() {
    return buserGkey;
  }

  public void setBuserGkey(Long inBuserGkey) {
    buserGkey = inBuserGkey;
  }

  public Serializable getPrimaryKey() {
    return buserGkey;
  }
}
