package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: PropertySource, kept by the stand-in persistence. */
public class PropertySource extends HibernatingEntity {

  private Long prpsrcGkey;

  public Long getPrpsrcGkey() {
    return prpsrcGkey;
  }

  public void setPrpsrcGkey(Long inPrpsrcGkey) {
    prpsrcGkey = inPrpsrcGkey;
  }

  public Serializable getPrimaryKey() {
    return prpsrcGkey;
  }
}
