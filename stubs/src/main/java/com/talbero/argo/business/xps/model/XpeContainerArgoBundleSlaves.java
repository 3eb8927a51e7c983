package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: XpeContainerArgoBundleSlaves, kept by the stand-in persistence. */
public class XpeContainerArgoBundleSlaves extends HibernatingEntity {

  private Long bundleslavesGkey;

  public Long getBundleslavesGkey() {
    return bundleslavesGkey;
  }

  public void setBundleslavesGkey(Long inBundleslavesGkey) {
    bundleslavesGkey = inBundleslavesGkey;
  }

  public Serializable getPrimaryKey() {
    return bundleslavesGkey;
  }
}
