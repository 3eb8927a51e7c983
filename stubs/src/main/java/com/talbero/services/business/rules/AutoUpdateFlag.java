/*
 * findAutoUpdateFlag returns the first stored flag that matches both the flag type and the rule,
 * or null; the release marker starts as FALSE.
 */
package com.talbero.services.business.rules;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;

/** Stand-in for the host framework: a flag an auto-update rule applies (or releases), kept by the stand-in persistence. */
public class AutoUpdateFlag extends HibernatingEntity {
  private Long autoflagGkey;
  private AutoUpdateRule autoflagAutoUpdateRule;
  private FlagType autoflagFlagType;
  private Boolean autoflagIsRelease = Boolean.FALSE;
  private String autoflagNotes;

  public static AutoUpdateFlag findAutoUpdateFlag(FlagType inFlagType, AutoUpdateRule inRule) {
    return (AutoUpdateFlag) ServicesStore.findFirst("AutoUpdateFlag", "autoflagFlagType", inFlagType, "autoflagAutoUpdateRule", inRule);
  }

  @Override
  public Serializable getPrimaryKey() {
    return autoflagGkey;
  }

  public Long getAutoflagGkey() { return autoflagGkey; }
  public void setAutoflagGkey(Long inGkey) { autoflagGkey = inGkey; }
  public AutoUpdateRule getAutoflagAutoUpdateRule() { return autoflagAutoUpdateRule; }
  public void setAutoflagAutoUpdateRule(AutoUpdateRule inRule) { autoflagAutoUpdateRule = inRule; }
  public FlagType getAutoflagFlagType() { return autoflagFlagType; }
  public void setAutoflagFlagType(FlagType inType) { autoflagFlagType = inType; }
  public Boolean getAutoflagIsRelease() { return autoflagIsRelease; }
  public void setAutoflagIsRelease(Boolean inValue) { autoflagIsRelease = inValue; }
  public String getAutoflagNotes() { return autoflagNotes; }
  public void setAutoflagNotes(String inNotes) { autoflagNotes = inNotes; }
}
