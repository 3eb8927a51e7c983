package com.talbero.framework.util.time;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Stand-in for the host framework: logs the time taken since the timer started (or since the last interval). */
public class CodeTimer {

  private final Logger _logger;
  private final Level _level;
  private final long _start = System.currentTimeMillis();
  private long _intervalStart = _start;

  public CodeTimer(Logger inLogger) {
    this(inLogger, Level.DEBUG);
  }

  public CodeTimer(Logger inLogger, Level inLevel) {
    _logger = inLogger;
    _level = inLevel;
  }

  public void report(String inMessage) {
    report(_level, inMessage);
  }

  public void report(Level inLevel, String inMessage) {
    report(inLevel, inMessage, false);
  }

  public void report(Level inLevel, String inMessage, boolean inForce) {
    long now = System.currentTimeMillis();
    if (inForce || _logger.isEnabledFor(inLevel)) {
      _logger.log(inLevel, inMessage + " (" + (now - _start) + " ms)");
    }
  }

  public void reportInterval(String inMessage) {
    long now = System.currentTimeMillis();
    if (_logger.isEnabledFor(_level)) {
      _logger.log(_level, inMessage + " (" + (now - _intervalStart) + " ms)");
    }
    _intervalStart = now;
  }

  public void reportTotalInterval(String inMessage) {
    report(inMessage);
  }

  /** Logs this timer's reports whatever the logger's level. */
  public void enableDiagnostic(String inMessage) {
    _logger.setLevel(_level);
    _logger.log(_level, inMessage);
  }
}
