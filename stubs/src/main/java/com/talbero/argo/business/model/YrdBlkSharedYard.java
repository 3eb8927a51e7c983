package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: a yard that a block is shared with, kept by the stand-in persistence. */
public class YrdBlkSharedYard extends HibernatingEntity {

  private Long bsyGkey;

  public Long getBsyGkey() {
    return bsyGkey;
  }

  public void setBsyGkey(Long inBsyGkey) {
    bsyGkey = inBsyGkey;
  }

  public Serializable getPrimaryKey() {
    return bsyGkey;
  }

  private Yard ybyYard;

  public Yard getYbyYard() {
    return ybyYard;
  }

  public void setYbyYard(Yard inValue) {
    ybyYard = inValue;
  }
}
