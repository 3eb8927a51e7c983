package com.talbero.extension.business;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: an extension trigger (an extension bound to an entity's changes), kept by the stand-in persistence; triggers are not run here. */
public class ExtensionInjection extends HibernatingEntity {
  private Long extinjGkey;
  private Extension extinjExtension;
  private String extinjEntityName;

  @Override
  public Serializable getPrimaryKey() {
    return extinjGkey;
  }

  public Long getExtinjGkey() { return extinjGkey; }
  public void setExtinjGkey(Long inGkey) { extinjGkey = inGkey; }
  public Extension getExtinjExtension() { return extinjExtension; }
  public void setExtinjExtension(Extension inExtension) { extinjExtension = inExtension; }
  public String getExtinjEntityName() { return extinjEntityName; }
  public void setExtinjEntityName(String inName) { extinjEntityName = inName; }
}
