package com.talbero.community.bento;

import java.util.Date;

/** Stand-in for the host framework: converts bento instants (milliseconds) to and from dates. */
public class BentoInstant {

  public static Date convertMillisToDate(long inMillis) {
    return new Date(inMillis);
  }

  public static Long convertDateToMillis(Date inDate) {
    return inDate == null ? null : inDate.getTime();
  }
}
