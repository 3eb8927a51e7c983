/*
 * Holds a rule, a field name and a value as a string; the primary key is the gkey field, null
 * until set.
 */
package com.talbero.services.business.rules;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: a field value an auto-update rule sets, kept by the stand-in persistence. */
public class AutoUpdateField extends HibernatingEntity {
  private Long autofieldGkey;
  private AutoUpdateRule autofieldAutoUpdateRule;
  private String autofieldFieldName;
  private String autofieldUpdateValue;

  @Override
  public Serializable getPrimaryKey() {
    return autofieldGkey;
  }

  public Long getAutofieldGkey() { return autofieldGkey; }
  public void setAutofieldGkey(Long inGkey) { autofieldGkey = inGkey; }
  public AutoUpdateRule getAutofieldAutoUpdateRule() { return autofieldAutoUpdateRule; }
  public void setAutofieldAutoUpdateRule(AutoUpdateRule inRule) { autofieldAutoUpdateRule = inRule; }
  public String getAutofieldFieldName() { return autofieldFieldName; }
  public void setAutofieldFieldName(String inName) { autofieldFieldName = inName; }
  public String getAutofieldUpdateValue() { return autofieldUpdateValue; }
  public void setAutofieldUpdateValue(String inValue) { autofieldUpdateValue = inValue; }
}
