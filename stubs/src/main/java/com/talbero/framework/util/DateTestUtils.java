package com.talbero.framework.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Stand-in for the host framework: makes dates for tests. */
public class DateTestUtils {

  /** The date of that year, month (1-12), day, hour and minute in the time zone. */
  public static Date createDate(int inYear, int inMonth, int inDay, int inHour, int inMinute, TimeZone inTimeZone) {
    Calendar cal = Calendar.getInstance(inTimeZone);
    cal.clear();
    cal.set(inYear, inMonth - 1, inDay, inHour, inMinute);
    return cal.getTime();
  }
}
