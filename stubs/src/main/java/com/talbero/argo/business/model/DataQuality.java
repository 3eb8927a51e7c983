package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: DataQuality, kept by the stand-in persistence. */
public class DataQuality extends HibernatingEntity {

  private Long dqGkey;

  public Long getDqGkey() {
    return dqGkey;
  }

  public void setDqGkey(Long inDqGkey) {
    dqGkey = inDqGkey;
  }

  public Serializable getPrimaryKey() {
    return dqGkey;
  }
}
