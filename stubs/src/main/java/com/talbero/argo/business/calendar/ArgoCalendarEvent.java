package com.talbero.argo.business.calendar;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArgoCalendarEvent, kept by the stand-in persistence. */
public class ArgoCalendarEvent extends HibernatingEntity {

  private Long argocalevtGkey;

  public Long getArgocalevtGkey() {
    return argocalevtGkey;
  }

  public void setArgocalevtGkey(Long inArgocalevtGkey) {
    argocalevtGkey = inArgocalevtGkey;
  }

  public Serializable getPrimaryKey() {
    return argocalevtGkey;
  }
}
