package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: a named counter per topology (operator, complex...), kept by the stand-in persistence. */
public class ArgoSequence extends HibernatingEntity {

  private Long seqGkey;
  private String seqId;
  private Long seqTopologyGkey;
  private Long seqLastValue;
  private Date seqPreviousDate;

  public Long getSeqGkey() {
    return seqGkey;
  }

  public void setSeqGkey(Long inSeqGkey) {
    seqGkey = inSeqGkey;
  }

  public Serializable getPrimaryKey() {
    return seqGkey;
  }

  public String getSeqId() {
    return seqId;
  }

  public void setSeqId(String inSeqId) {
    seqId = inSeqId;
  }

  public Long getSeqTopologyGkey() {
    return seqTopologyGkey;
  }

  public void setSeqTopologyGkey(Long inSeqTopologyGkey) {
    seqTopologyGkey = inSeqTopologyGkey;
  }

  public Long getSeqLastValue() {
    return seqLastValue;
  }

  public void setSeqLastValue(Long inSeqLastValue) {
    seqLastValue = inSeqLastValue;
  }

  public Date getSeqPreviousDate() {
    return seqPreviousDate;
  }

  public void setSeqPreviousDate(Date inSeqPreviousDate) {
    seqPreviousDate = inSeqPreviousDate;
  }
}
