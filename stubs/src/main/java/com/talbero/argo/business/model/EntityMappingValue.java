package com.talbero.argo.business.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: EntityMappingValue, kept by the stand-in persistence. */
public class EntityMappingValue extends HibernatingEntity {

  private Long emapvGkey;

  public Long getEmapvGkey() {
    return emapvGkey;
  }

  public void setEmapvGkey(Long inEmapvGkey) {
    emapvGkey = inEmapvGkey;
  }

  public Serializable getPrimaryKey() {
    return emapvGkey;
  }

  private EntityMappingPredicate emapvEmapp;

  public EntityMappingPredicate getEmapvEmapp() {
    return emapvEmapp;
  }

  public void setEmapvEmapp(EntityMappingPredicate inValue) {
    emapvEmapp = inValue;
  }
}
