package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: a text configuration setting. */
public class StringConfig extends Config {

  public StringConfig(String inConfigId, String inDefaultValue) {
    super(inConfigId, inDefaultValue);
  }

  public String getSetting(UserContext inUserContext) {
    return getValueText(inUserContext);
  }
}
