package com.talbero.argo.business.calendar;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArgoCalendar, kept by the stand-in persistence. */
public class ArgoCalendar extends HibernatingEntity {

  private Long argocalGkey;

  public Long getArgocalGkey() {
    return argocalGkey;
  }

  public void setArgocalGkey(Long inArgocalGkey) {
    argocalGkey = inArgocalGkey;
  }

  public Serializable getPrimaryKey() {
    return argocalGkey;
  }
}
