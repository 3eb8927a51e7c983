package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArchivePurgeStateTable, kept by the stand-in persistence. */
public class ArchivePurgeStateTable extends HibernatingEntity {

  private Long apsGkey;

  public Long getApsGkey() {
    return apsGkey;
  }

  public void setApsGkey(Long inApsGkey) {
    apsGkey = inApsGkey;
  }

  public Serializable getPrimaryKey() {
    return apsGkey;
  }
}
