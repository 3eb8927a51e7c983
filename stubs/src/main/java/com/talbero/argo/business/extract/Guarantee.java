package com.talbero.argo.business.extract;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: Guarantee, kept by the stand-in persistence. */
public class Guarantee extends HibernatingEntity {

  private Long gnteGkey;

  public Long getGnteGkey() {
    return gnteGkey;
  }

  public void setGnteGkey(Long inGnteGkey) {
    gnteGkey = inGnteGkey;
  }

  public Serializable getPrimaryKey() {
    return gnteGkey;
  }
}
