package com.talbero.framework.util;

import java.util.Date;

/** Stand-in for the host framework: one point (time, value) of a time series, as the statistics charts take it. */
public class TimeSeriesDataPoint {

  private final Date _time;
  private final Double _value;

  public TimeSeriesDataPoint(Date inTime, Double inValue) {
    _time = inTime;
    _value = inValue;
  }
}
