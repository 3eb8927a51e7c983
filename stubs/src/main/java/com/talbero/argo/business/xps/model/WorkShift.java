package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: WorkShift, kept by the stand-in persistence. */
public class WorkShift extends HibernatingEntity {

  private Long workshiftGkey;

  public Long getWorkshiftGkey() {
    return workshiftGkey;
  }

  public void setWorkshiftGkey(Long inWorkshiftGkey) {
    workshiftGkey = inWorkshiftGkey;
  }

  public Serializable getPrimaryKey() {
    return workshiftGkey;
  }
}
