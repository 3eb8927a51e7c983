package com.talbero.framework.util.time;

import java.util.Date;

/** Stand-in for the host framework: the current time and the bounds of reasonable dates. */
public class TimeUtils {

  public static final Date EARLIEST_REASONABLE_DATE = new Date(0L);
  public static final Date LATEST_REASONABLE_DATE = new Date(4102444800000L);

  public static Date getCurrentTime() {
    return new Date();
  }

  public static long getCurrentTimeMillis() {
    return System.currentTimeMillis();
  }
}
