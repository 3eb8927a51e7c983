package com.talbero.argo.business.extract;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ChargeableMarineEvent, kept by the stand-in persistence. */
public class ChargeableMarineEvent extends HibernatingEntity {

  private Long bexmGkey;

  public Long getBexmGkey() {
    return bexmGkey;
  }

  public void setBexmGkey(Long inBexmGkey) {
    bexmGkey = inBexmGkey;
  }

  public Serializable getPrimaryKey() {
    return bexmGkey;
  }
}
