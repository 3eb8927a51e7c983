package com.talbero.framework.configuration.variform;

import com.talbero.framework.ConfigSettingField;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.PredicateFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a variform (screen definition XML) stored at a scope, kept by the stand-in persistence. */
public class DbVariformFileDefinition extends HibernatingEntity {

  private Long _cfgvarGkey;
  private String _cfgvarName;
  private String _cfgvarDescription;
  private String _cfgvarVariformXml;
  private Integer _cfgvarScopeLevel;
  private Serializable _cfgvarScopeGkey;

  /** The first variform of that name, or null. */
  public static DbVariformFileDefinition findDbVariformByName(String inName) {
    return (DbVariformFileDefinition) HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils
        .createDomainQuery("DbVariformFileDefinition").addDqPredicate(PredicateFactory.eq(ConfigSettingField.CFGVAR_NAME, inName)))
        .stream().findFirst().orElse(null);
  }

  public Serializable getPrimaryKey() {
    return _cfgvarGkey;
  }

  public Long getCfgvarGkey() {
    return _cfgvarGkey;
  }

  public void setCfgvarGkey(Long inCfgvarGkey) {
    _cfgvarGkey = inCfgvarGkey;
  }

  public String getCfgvarName() {
    return _cfgvarName;
  }

  public void setCfgvarName(String inCfgvarName) {
    _cfgvarName = inCfgvarName;
  }

  public String getCfgvarDescription() {
    return _cfgvarDescription;
  }

  public void setCfgvarDescription(String inCfgvarDescription) {
    _cfgvarDescription = inCfgvarDescription;
  }

  public String getCfgvarVariformXml() {
    return _cfgvarVariformXml;
  }

  public void setCfgvarVariformXml(String inCfgvarVariformXml) {
    _cfgvarVariformXml = inCfgvarVariformXml;
  }

  public Integer getCfgvarScopeLevel() {
    return _cfgvarScopeLevel;
  }

  public void setCfgvarScopeLevel(Integer inCfgvarScopeLevel) {
    _cfgvarScopeLevel = inCfgvarScopeLevel;
  }

  public Serializable getCfgvarScopeGkey() {
    return _cfgvarScopeGkey;
  }

  public void setCfgvarScopeGkey(Serializable inCfgvarScopeGkey) {
    _cfgvarScopeGkey = inCfgvarScopeGkey;
  }
}
