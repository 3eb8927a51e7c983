package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: an equipment control event that XPS reports, kept by the stand-in persistence. */
public class EcEvent extends HibernatingEntity {

  private Long ecevtGkey;

  public Long getEcevtGkey() {
    return ecevtGkey;
  }

  public void setEcevtGkey(Long inEcevtGkey) {
    ecevtGkey = inEcevtGkey;
  }

  public Serializable getPrimaryKey() {
    return ecevtGkey;
  }

  private Long eceventType;

  public Long getEceventType() {
    return eceventType;
  }

  public void setEceventType(Long inValue) {
    eceventType = inValue;
  }
}
