package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: the purpose of an equipment order, kept by the stand-in persistence. */
public class OrderPurpose extends HibernatingEntity {

  private Long orderpurposeGkey;
  private String orderpurposeId;
  private String orderpurposeDescription;

  public Serializable getPrimaryKey() {
    return orderpurposeGkey;
  }

  public Long getOrderpurposeGkey() {
    return orderpurposeGkey;
  }

  public void setOrderpurposeGkey(Long inValue) {
    orderpurposeGkey = inValue;
  }

  public String getOrderpurposeId() {
    return orderpurposeId;
  }

  public void setOrderpurposeId(String inValue) {
    orderpurposeId = inValue;
  }

  public String getOrderpurposeDescription() {
    return orderpurposeDescription;
  }

  public void setOrderpurposeDescription(String inValue) {
    orderpurposeDescription = inValue;
  }
}
