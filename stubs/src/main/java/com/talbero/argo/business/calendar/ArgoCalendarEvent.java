package com.talbero.argo.business.calendar;

import com.talbero.argo.business.model.Facility;
import com.talbero.framework.business.atoms.AppCalendarIntervalEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: an event of a calendar (an exempt or gratis day, once or recurring), kept by the stand-in persistence. */
public class ArgoCalendarEvent extends HibernatingEntity {

  private Long argocalevtGkey;

  public Long getArgocalevtGkey() {
    return argocalevtGkey;
  }

  public void setArgocalevtGkey(Long inArgocalevtGkey) {
    argocalevtGkey = inArgocalevtGkey;
  }

  public Serializable getPrimaryKey() {
    return argocalevtGkey;
  }

  private String argocalevtName;
  private ArgoCalendar argocalevtCalendar;
  private ArgoCalendarEventType argocalevtEventType;
  private Facility argocalevtFacility;
  private AppCalendarIntervalEnum argocalevtInterval;
  private Date argocalevtOccurrDateStart;
  private Date argocalevtRecurrDateEnd;

  public String getArgocalevtName() {
    return argocalevtName;
  }

  public void setArgocalevtName(String inValue) {
    argocalevtName = inValue;
  }

  public ArgoCalendar getArgocalevtCalendar() {
    return argocalevtCalendar;
  }

  public void setArgocalevtCalendar(ArgoCalendar inValue) {
    argocalevtCalendar = inValue;
  }

  public ArgoCalendarEventType getArgocalevtEventType() {
    return argocalevtEventType;
  }

  public void setArgocalevtEventType(ArgoCalendarEventType inValue) {
    argocalevtEventType = inValue;
  }

  public Facility getArgocalevtFacility() {
    return argocalevtFacility;
  }

  public void setArgocalevtFacility(Facility inValue) {
    argocalevtFacility = inValue;
  }

  public AppCalendarIntervalEnum getArgocalevtInterval() {
    return argocalevtInterval;
  }

  public void setArgocalevtInterval(AppCalendarIntervalEnum inValue) {
    argocalevtInterval = inValue;
  }

  public Date getArgocalevtOccurrDateStart() {
    return argocalevtOccurrDateStart;
  }

  public void setArgocalevtOccurrDateStart(Date inValue) {
    argocalevtOccurrDateStart = inValue;
  }

  public Date getArgocalevtRecurrDateEnd() {
    return argocalevtRecurrDateEnd;
  }

  public void setArgocalevtRecurrDateEnd(Date inValue) {
    argocalevtRecurrDateEnd = inValue;
  }
}
