package com.talbero.argo.business.reference;

import com.talbero.framework.persistence.HibernatingEntity;
import java.io.Serializable;

/** Stand-in for the host framework: a UN/LOCODE, kept by the stand-in persistence. */
public class UnLocCode extends HibernatingEntity {

  private Long unlocGkey;
  private String unlocId;

  public Serializable getPrimaryKey() {
    return unlocGkey;
  }

  public Long getUnlocGkey() {
    return unlocGkey;
  }

  public void setUnlocGkey(Long inValue) {
    unlocGkey = inValue;
  }

  public String getUnlocId() {
    return unlocId;
  }

  public void setUnlocId(String inValue) {
    unlocId = inValue;
  }
}
