package com.talbero.argo.business.calendar;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ArgoCalendarEventType, kept by the stand-in persistence. */
public class ArgoCalendarEventType extends HibernatingEntity {

  private Long argocalevttypeGkey;

  public Long getArgocalevttypeGkey() {
    return argocalevttypeGkey;
  }

  public void setArgocalevttypeGkey(Long inArgocalevttypeGkey) {
    argocalevttypeGkey = inArgocalevttypeGkey;
  }

  public Serializable getPrimaryKey() {
    return argocalevttypeGkey;
  }
}
