package com.talbero.framework;

import com.talbero.framework.configuration.BooleanConfig;
import com.talbero.framework.configuration.StringConfig;

/** Stand-in for the host framework: the framework's own configuration settings. */
public class FrameworkConfig {

  public static final StringConfig DATE_TIME_DISPLAY_FORMAT = new StringConfig("DATE_TIME_DISPLAY_FORMAT", "yyyy-MMM-dd HH:mm");
  public static final BooleanConfig ENABLE_EXTENSION_CACHING = new BooleanConfig("ENABLE_EXTENSION_CACHING", true);
}
