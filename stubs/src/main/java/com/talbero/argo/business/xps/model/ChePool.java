package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ChePool, kept by the stand-in persistence. */
public class ChePool extends HibernatingEntity {

  private Long poolGkey;

  public Long getPoolGkey() {
    return poolGkey;
  }

  public void setPoolGkey(Long inPoolGkey) {
    poolGkey = inPoolGkey;
  }

  public Serializable getPrimaryKey() {
    return poolGkey;
  }
}
