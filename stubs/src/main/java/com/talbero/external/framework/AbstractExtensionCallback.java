package com.talbero.external.framework;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Stand-in for the host framework: the base of customer code (extension) classes; logs through log4j under this class's logger. */
public class AbstractExtensionCallback {
  private static final Logger LOGGER = Logger.getLogger(AbstractExtensionCallback.class);

  public void log(String inMessage) {
    log(Level.INFO, inMessage);
  }

  public void log(Level inLevel, String inMessage) {
    LOGGER.log(inLevel, getClass().getSimpleName() + ": " + inMessage);
  }
}
