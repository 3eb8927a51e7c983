package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: YrdBlkSupplement, kept by the stand-in persistence. */
public class YrdBlkSupplement extends HibernatingEntity {

  private Long bsupGkey;

  public Long getBsupGkey() {
    return bsupGkey;
  }

  public void setBsupGkey(Long inBsupGkey) {
    bsupGkey = inBsupGkey;
  }

  public Serializable getPrimaryKey() {
    return bsupGkey;
  }
}
