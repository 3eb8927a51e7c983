package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: a SPARCS field update (field id and value) of a container that XPS reports. */
public class XpeContainerSparcsFieldUpdates extends HibernatingEntity {

  private Long sparcsupdGkey;

  public Long getSparcsupdGkey() {
    return sparcsupdGkey;
  }

  public void setSparcsupdGkey(Long inSparcsupdGkey) {
    sparcsupdGkey = inSparcsupdGkey;
  }

  public Serializable getPrimaryKey() {
    return sparcsupdGkey;
  }

  private Long containersparcsfieldupdatesFieldId;
  private String containersparcsfieldupdatesFieldValue;

  public Long getContainersparcsfieldupdatesFieldId() {
    return containersparcsfieldupdatesFieldId;
  }

  public void setContainersparcsfieldupdatesFieldId(Long inValue) {
    containersparcsfieldupdatesFieldId = inValue;
  }

  public String getContainersparcsfieldupdatesFieldValue() {
    return containersparcsfieldupdatesFieldValue;
  }

  public void setContainersparcsfieldupdatesFieldValue(String inValue) {
    containersparcsfieldupdatesFieldValue = inValue;
  }
}
