package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArgoSequence, kept by the stand-in persistence. */
public class ArgoSequence extends HibernatingEntity {

  private Long seqGkey;

  public Long getSeqGkey() {
    return seqGkey;
  }

  public void setSeqGkey(Long inSeqGkey) {
    seqGkey = inSeqGkey;
  }

  public Serializable getPrimaryKey() {
    return seqGkey;
  }
}
