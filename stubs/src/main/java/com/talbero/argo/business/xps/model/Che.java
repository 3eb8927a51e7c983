package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: Che, kept by the stand-in persistence. */
public class Che extends HibernatingEntity {

  private Long cheGkey;

  public Long getCheGkey() {
    return cheGkey;
  }

  public void setCheGkey(Long inCheGkey) {
    cheGkey = inCheGkey;
  }

  public Serializable getPrimaryKey() {
    return cheGkey;
  }
}
