package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: EntityMappingPredicate, kept by the stand-in persistence. */
public class EntityMappingPredicate extends HibernatingEntity {

  private Long emapGkey;

  public Long getEmapGkey() {
    return emapGkey;
  }

  public void setEmapGkey(Long inEmapGkey) {
    emapGkey = inEmapGkey;
  }

  public Serializable getPrimaryKey() {
    return emapGkey;
  }
}
