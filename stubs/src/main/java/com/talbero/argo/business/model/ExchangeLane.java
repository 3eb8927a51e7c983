package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: ExchangeLane, kept by the stand-in persistence. */
public class ExchangeLane extends HibernatingEntity {

  private Long exlaneGkey;

  public Long getExlaneGkey() {
    return exlaneGkey;
  }

  public void setExlaneGkey(Long inExlaneGkey) {
    exlaneGkey = inExlaneGkey;
  }

  public Serializable getPrimaryKey() {
    return exlaneGkey;
  }
}
