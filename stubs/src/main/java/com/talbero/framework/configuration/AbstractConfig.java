package com.talbero.framework.configuration;

import java.io.Serializable;

/** Stand-in for the host framework: a configuration setting's id and default value. */
public abstract class AbstractConfig implements Serializable {

  private final String _configId;
  private final Object _defaultValue;

  protected AbstractConfig(String inConfigId, Object inDefaultValue) {
    _configId = inConfigId;
    _defaultValue = inDefaultValue;
  }

  public String getConfigId() {
    return _configId;
  }

  public Object getConfigDefaultValue() {
    return _defaultValue;
  }
}
