package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: an on/off configuration setting. */
public class BooleanConfig extends Config {

  public BooleanConfig(String inConfigId, boolean inDefaultValue) {
    super(inConfigId, Boolean.valueOf(inDefaultValue));
  }

  public boolean isOn(UserContext inUserContext) {
    return Boolean.parseBoolean(getValueText(inUserContext));
  }
}
