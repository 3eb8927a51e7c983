package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: WorkAssignment, kept by the stand-in persistence. */
public class WorkAssignment extends HibernatingEntity {

  private Long workassignmentGkey;

  public Long getWorkassignmentGkey() {
    return workassignmentGkey;
  }

  public void setWorkassignmentGkey(Long inWorkassignmentGkey) {
    workassignmentGkey = inWorkassignmentGkey;
  }

  public Serializable getPrimaryKey() {
    return workassignmentGkey;
  }
}
