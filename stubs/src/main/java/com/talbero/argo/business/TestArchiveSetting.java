package com.talbero.argo.business;

import com.talbero.framework.configuration.Config;

/** Stand-in for the host framework: a setting (configuration and value) that a purge test runs with. */
public class TestArchiveSetting {

  private final Config _config;
  private final Object _value;

  public TestArchiveSetting(Config inConfig, Object inValue) {
    _config = inConfig;
    _value = inValue;
  }

  public Config getConfig() {
    return _config;
  }

  public Object getValue() {
    return _value;
  }
}
