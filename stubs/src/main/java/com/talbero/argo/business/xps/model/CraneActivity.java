package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: CraneActivity, kept by the stand-in persistence. */
public class CraneActivity extends HibernatingEntity {

  private Long craneactivityGkey;

  public Long getCraneactivityGkey() {
    return craneactivityGkey;
  }

  public void setCraneactivityGkey(Long inCraneactivityGkey) {
    craneactivityGkey = inCraneactivityGkey;
  }

  public Serializable getPrimaryKey() {
    return craneactivityGkey;
  }
}
