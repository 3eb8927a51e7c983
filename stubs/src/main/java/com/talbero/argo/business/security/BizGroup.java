package com.talbero.argo.business.security;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: BizGroup, kept by the stand-in persistence. */
public class BizGroup extends HibernatingEntity {

  private Long bizgrpGkey;

  public Long getBizgrpGkey() {
    return bizgrpGkey;
  }

  public void setBizgrpGkey(Long inBizgrpGkey) {
    bizgrpGkey = inBizgrpGkey;
  }

  public Serializable getPrimaryKey() {
    return bizgrpGkey;
  }
}
