package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: XpeContainerSparcsFieldUpdates, kept by the stand-in persistence. */
public class XpeContainerSparcsFieldUpdates extends HibernatingEntity {

  private Long sparcsupdGkey;

  public Long getSparcsupdGkey() {
    return sparcsupdGkey;
  }

  public void setSparcsupdGkey(Long inSparcsupdGkey) {
    sparcsupdGkey = inSparcsupdGkey;
  }

  public Serializable getPrimaryKey() {
    return sparcsupdGkey;
  }
}
