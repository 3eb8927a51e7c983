package com.talbero.argo.business.calendar;

import java.util.Date;

/** Stand-in for the host framework: a period of a calendar that a calculation matched: its name, event type (none for a chargeable period) and days. */
public class ArgoCalendarMatch {

  private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

  private final String _name;
  private final ArgoCalendarEventType _type;
  private final Date _startDate;
  private final Date _endDate;

  public ArgoCalendarMatch(String inName, ArgoCalendarEventType inType, Date inStartDate, Date inEndDate) {
    _name = inName;
    _type = inType;
    _startDate = inStartDate;
    _endDate = inEndDate;
  }

  public String getName() {
    return _name;
  }

  public ArgoCalendarEventType getType() {
    return _type;
  }

  public Date getStartDate() {
    return _startDate;
  }

  public Date getEndDate() {
    return _endDate;
  }

  /** The number of days from the start to the end day, both counted. */
  public long getDuration() {
    return (_endDate.getTime() - _startDate.getTime()) / DAY_MILLIS + 1;
  }
}
