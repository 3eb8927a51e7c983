package com.talbero.framework.configuration;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: a configuration setting's value at a scope, kept by the stand-in persistence (see ConfigProvider). */
public class ConfigSetting extends HibernatingEntity {

  private Long _cnfigGkey;
  private String _cnfigId;
  private Long _cnfigScopeLevel;
  private String _cnfigScopeGkey;
  private String _cnfigValue;
  private String _cnfigLargeTextValue;

  public Serializable getPrimaryKey() {
    return _cnfigGkey;
  }

  public Long getCnfigGkey() {
    return _cnfigGkey;
  }

  public void setCnfigGkey(Long inCnfigGkey) {
    _cnfigGkey = inCnfigGkey;
  }

  public String getCnfigId() {
    return _cnfigId;
  }

  public void setCnfigId(String inCnfigId) {
    _cnfigId = inCnfigId;
  }

  public Long getCnfigScopeLevel() {
    return _cnfigScopeLevel;
  }

  public void setCnfigScopeLevel(Long inCnfigScopeLevel) {
    _cnfigScopeLevel = inCnfigScopeLevel;
  }

  public String getCnfigScopeGkey() {
    return _cnfigScopeGkey;
  }

  public void setCnfigScopeGkey(String inCnfigScopeGkey) {
    _cnfigScopeGkey = inCnfigScopeGkey;
  }

  public String getCnfigValue() {
    return _cnfigValue;
  }

  public void setCnfigValue(String inCnfigValue) {
    _cnfigValue = inCnfigValue;
  }

  public String getCnfigLargeTextValue() {
    return _cnfigLargeTextValue;
  }

  public void setCnfigLargeTextValue(String inCnfigLargeTextValue) {
    _cnfigLargeTextValue = inCnfigLargeTextValue;
  }
}
