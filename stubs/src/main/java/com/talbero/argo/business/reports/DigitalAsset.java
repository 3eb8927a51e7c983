package com.talbero.argo.business.reports;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: DigitalAsset, kept by the stand-in persistence. */
public class DigitalAsset extends HibernatingEntity {

  private Long daGkey;

  public Long getDaGkey() {
    return daGkey;
  }

  public void setDaGkey(Long inDaGkey) {
    daGkey = inDaGkey;
  }

  public Serializable getPrimaryKey() {
    return daGkey;
  }
}
