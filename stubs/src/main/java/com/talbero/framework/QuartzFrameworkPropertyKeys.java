package com.talbero.framework;

import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

/** Stand-in for the host framework: message and label keys. */
public class QuartzFrameworkPropertyKeys {

  public static final PropertyKey JOB_ALREADY_RUNNING = PropertyKeyFactory.valueOf("JOB_ALREADY_RUNNING");
}
