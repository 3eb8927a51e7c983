package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: StackStatus, kept by the stand-in persistence. */
public class StackStatus extends HibernatingEntity {

  private Long stackstatusGkey;

  public Long getStackstatusGkey() {
    return stackstatusGkey;
  }

  public void setStackstatusGkey(Long inStackstatusGkey) {
    stackstatusGkey = inStackstatusGkey;
  }

  public Serializable getPrimaryKey() {
    return stackstatusGkey;
  }
}
