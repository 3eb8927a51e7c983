package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: a payload container of a bundle as XPS gets it. */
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

  private String containerargobundleslavesEquipId;
  private String containerargobundleslavesEquipType;
  private Long containerargobundleslavesEquipWeight;

  public String getContainerargobundleslavesEquipId() {
    return containerargobundleslavesEquipId;
  }

  public void setContainerargobundleslavesEquipId(String inValue) {
    containerargobundleslavesEquipId = inValue;
  }

  public String getContainerargobundleslavesEquipType() {
    return containerargobundleslavesEquipType;
  }

  public void setContainerargobundleslavesEquipType(String inValue) {
    containerargobundleslavesEquipType = inValue;
  }

  public Long getContainerargobundleslavesEquipWeight() {
    return containerargobundleslavesEquipWeight;
  }

  public void setContainerargobundleslavesEquipWeight(Long inValue) {
    containerargobundleslavesEquipWeight = inValue;
  }
}
