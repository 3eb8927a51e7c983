package com.talbero.argo.business.extract;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArchiveChargeableUnitEvent, kept by the stand-in persistence. */
public class ArchiveChargeableUnitEvent extends HibernatingEntity {

  private Long abexuGkey;

  public Long getAbexuGkey() {
    return abexuGkey;
  }

  public void setAbexuGkey(Long inAbexuGkey) {
    abexuGkey = inAbexuGkey;
  }

  public Serializable getPrimaryKey() {
    return abexuGkey;
  }
}
