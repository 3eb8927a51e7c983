package com.talbero.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/** Stand-in for the host framework: date helpers. */
public class DateUtil {

  /** Parses "yyyy-MM-dd" or "yyyy-MM-dd'T'HH:mm:ss" (as in XML). */
  public static Date xmlDateStringToDate(String inDate) throws ParseException {
    return new SimpleDateFormat(inDate.indexOf('T') > 0 ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd").parse(inDate);
  }

  /** Parses "yyyy-MM-dd HH:mm:ss" or, failing that, an XML date. */
  public static Date dateStringToDate(String inDate) throws ParseException {
    try {
      return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(inDate);
    } catch (ParseException e) {
      return xmlDateStringToDate(inDate);
    }
  }

  /** The local time of the date in the zone, as an XML date-time text. */
  public static String convertDateToLocalTime(Date inDate, TimeZone inTimeZone) {
    if (inDate == null) {
      return null;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    format.setTimeZone(inTimeZone);
    return format.format(inDate);
  }

  /** The UTC instant whose wall clock reading equals the date's reading in the zone. */
  public static Date getUTCTimestampFromLocal(TimeZone inTimeZone, Date inLocal) {
    return new Date(inLocal.getTime() - inTimeZone.getOffset(inLocal.getTime()));
  }

  public static Double differenceInDays(Date inStart, Date inEnd, TimeZone inTimeZone) {
    long start = inStart.getTime() + inTimeZone.getOffset(inStart.getTime());
    long end = inEnd.getTime() + inTimeZone.getOffset(inEnd.getTime());
    return Double.valueOf((end - start) / 86400000.0);
  }

  public static boolean isSameDay(Date inA, Date inB, TimeZone inTimeZone) {
    Calendar a = Calendar.getInstance(inTimeZone);
    a.setTime(inA);
    Calendar b = Calendar.getInstance(inTimeZone);
    b.setTime(inB);
    return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
  }

  /** Compares instants, whether the dates are java.util or java.sql ones. */
  public static boolean javaOrSqlDateBefore(Date inA, Date inB) {
    return inA.getTime() < inB.getTime();
  }

  public static Date getDateSecondsFromNow(long inSeconds) {
    return new Date(System.currentTimeMillis() + inSeconds * 1000);
  }

  public static long getLongTimeOut(Date inDate) {
    return inDate.getTime();
  }

  public static long getStartTime() {
    return System.currentTimeMillis();
  }

  public static String formElapsedTimeMsg(long inStartTime, String inWhat) {
    return (System.currentTimeMillis() - inStartTime) + " ms " + inWhat;
  }
}
