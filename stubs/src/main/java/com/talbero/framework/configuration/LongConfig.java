package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: a numeric configuration setting. */
public class LongConfig extends Config {

  public LongConfig(String inConfigId, long inDefaultValue) {
    super(inConfigId, Long.valueOf(inDefaultValue));
  }

  public long getValue(UserContext inUserContext) {
    return Long.parseLong(getValueText(inUserContext).trim());
  }

  public long getDefaultValue() {
    return ((Long) getConfigDefaultValue()).longValue();
  }
}
