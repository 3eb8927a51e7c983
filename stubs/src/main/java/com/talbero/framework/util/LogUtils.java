package com.talbero.framework.util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/** Stand-in for the host framework: log4j level helpers. */
public class LogUtils {

  /** Logs the message at DEBUG even when the logger's level is higher. */
  public static void forceLogAtDebug(Logger inLogger, String inMessage) {
    forceLog(inLogger, Level.DEBUG, inMessage);
  }

  public static void forceLogAtInfo(Logger inLogger, Object inMessage) {
    forceLog(inLogger, Level.INFO, inMessage);
  }

  private static void forceLog(Logger inLogger, Level inLevel, Object inMessage) {
    Level old = inLogger.getLevel();
    if (!inLogger.isEnabledFor(inLevel)) {
      inLogger.setLevel(inLevel);
    }
    inLogger.log(inLevel, inMessage);
    inLogger.setLevel(old);
  }

  /** Sets the level of the named logger and returns its former level. */
  public static Level pushLogLevel(String inLoggerName, Level inLevel) {
    Logger logger = Logger.getLogger(inLoggerName);
    Level old = logger.getLevel();
    logger.setLevel(inLevel);
    return old;
  }

  public static void setLogLevel(String inLoggerName, Level inLevel) {
    Logger.getLogger(inLoggerName).setLevel(inLevel);
  }

  public static void setLogLevel(Class inClass, Level inLevel) {
    Logger.getLogger(inClass).setLevel(inLevel);
  }

  public static void setFrameworkLogLevel(Level inLevel) {
    setLogLevel("com.talbero.framework", inLevel);
  }

  /** Logs the SQL of the persistence at DEBUG, or not. */
  public static void setShowSql(boolean inShowSql) {
    setLogLevel("org.hibernate.SQL", inShowSql ? Level.DEBUG : Level.WARN);
  }
}
