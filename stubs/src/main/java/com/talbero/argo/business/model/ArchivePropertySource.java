package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArchivePropertySource, kept by the stand-in persistence. */
public class ArchivePropertySource extends HibernatingEntity {

  private Long arPrpsrcGkey;

  public Long getArPrpsrcGkey() {
    return arPrpsrcGkey;
  }

  public void setArPrpsrcGkey(Long inArPrpsrcGkey) {
    arPrpsrcGkey = inArPrpsrcGkey;
  }

  public Serializable getPrimaryKey() {
    return arPrpsrcGkey;
  }
}
