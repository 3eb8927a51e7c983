package com.talbero.framework.configuration;

import com.talbero.framework.portal.UserContext;

/** Stand-in for the host framework: a setting whose value is one or more codes, separated by commas. */
public class CodedConfig extends Config {

  public CodedConfig(String inConfigId, String inDefaultValue) {
    super(inConfigId, inDefaultValue);
  }

  public String[] getSettings(UserContext inUserContext) {
    String value = getValueText(inUserContext);
    return value == null || value.trim().isEmpty() ? new String[0] : value.trim().split("\\s*,\\s*");
  }

  public boolean isSetTo(String inCode, UserContext inUserContext) {
    for (String s : getSettings(inUserContext)) {
      if (s.equals(inCode)) {
        return true;
      }
    }
    return false;
  }

  /** Set to a code that means yes ("true", "on", "yes" or "y"). */
  public boolean isOn(UserContext inUserContext) {
    String value = getValueText(inUserContext);
    return value != null && ("true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value)
        || "yes".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value));
  }
}
