package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: the archived copy of the details of a carrier visit, kept by the stand-in persistence. */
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

  private Long arCvdCvGkey;

  public Long getArCvdCvGkey() {
    return arCvdCvGkey;
  }

  public void setArCvdCvGkey(Long inValue) {
    arCvdCvGkey = inValue;
  }
}
