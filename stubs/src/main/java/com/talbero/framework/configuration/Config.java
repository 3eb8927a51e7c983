package com.talbero.framework.configuration;

import com.talbero.framework.business.Roastery;
import com.talbero.framework.portal.UserContext;

/**
 * Stand-in for the host framework: a configuration setting. Its value for a user is the one set
 * (through the "configProvider" bean) at the user's narrowest scope that has one, else the default.
 */
public abstract class Config extends AbstractConfig {

  protected Config(String inConfigId, Object inDefaultValue) {
    super(inConfigId, inDefaultValue);
  }

  /** The value for the user's scope as text, or null. */
  protected String getValueText(UserContext inUserContext) {
    String value = ((ConfigProvider) Roastery.getBean("configProvider")).findSetting(this, inUserContext);
    Object dflt = getConfigDefaultValue();
    return value != null ? value : dflt == null ? null : dflt.toString();
  }
}
