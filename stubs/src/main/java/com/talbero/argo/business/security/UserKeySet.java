package com.talbero.argo.business.security;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: UserKeySet, kept by the stand-in persistence. */
public class UserKeySet extends HibernatingEntity {

  private Long uksGkey;

  public Long getUksGkey() {
    return uksGkey;
  }

  public void setUksGkey(Long inUksGkey) {
    uksGkey = inUksGkey;
  }

  public Serializable getPrimaryKey() {
    return uksGkey;
  }
}
