package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: XpeImportReeferDetail, kept by the stand-in persistence. */
public class XpeImportReeferDetail extends HibernatingEntity {

  private Long reeferdetailGkey;

  public Long getReeferdetailGkey() {
    return reeferdetailGkey;
  }

  public void setReeferdetailGkey(Long inReeferdetailGkey) {
    reeferdetailGkey = inReeferdetailGkey;
  }

  public Serializable getPrimaryKey() {
    return reeferdetailGkey;
  }
}
