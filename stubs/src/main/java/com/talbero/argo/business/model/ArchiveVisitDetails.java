package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArchiveVisitDetails, kept by the stand-in persistence. */
public class ArchiveVisitDetails extends HibernatingEntity {

  private Long arCvdGkey;

  public Long getArCvdGkey() {
    return arCvdGkey;
  }

  public void setArCvdGkey(Long inArCvdGkey) {
    arCvdGkey = inArCvdGkey;
  }

  public Serializable getPrimaryKey() {
    return arCvdGkey;
  }
}
