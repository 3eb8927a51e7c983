package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: PointOfWorkHbr, kept by the stand-in persistence. */
public abstract class PointOfWorkHbr extends HibernatingEntity {

  private Long pointofworkGkey;

  public Long getPointofworkGkey() {
    return pointofworkGkey;
  }

  public void setPointofworkGkey(Long inPointofworkGkey) {
    pointofworkGkey = inPointofworkGkey;
  }

  public Serializable getPrimaryKey() {
    return pointofworkGkey;
  }
}
