package com.talbero.argo.business.extract;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ChargeableUnitEvent, kept by the stand-in persistence. */
public class ChargeableUnitEvent extends HibernatingEntity {

  private Long bexuGkey;

  public Long getBexuGkey() {
    return bexuGkey;
  }

  public void setBexuGkey(Long inBexuGkey) {
    bexuGkey = inBexuGkey;
  }

  public Serializable getPrimaryKey() {
    return bexuGkey;
  }
}
