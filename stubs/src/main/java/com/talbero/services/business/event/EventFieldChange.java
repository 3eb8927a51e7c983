package com.talbero.services.business.event;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;

/** Stand-in for the host framework: one field change recorded with a service event, kept by the stand-in persistence. */
public class EventFieldChange extends HibernatingEntity {
  private Long evntfcGkey;
  private Event evntfcEvent;
  private String evntfcMetafieldId;
  private String evntfcPrevVal;
  private String evntfcNewVal;

  @Override
  public Serializable getPrimaryKey() {
    return evntfcGkey;
  }

  public Long getEvntfcGkey() { return evntfcGkey; }
  public void setEvntfcGkey(Long inGkey) { evntfcGkey = inGkey; }
  public Event getEvntfcEvent() { return evntfcEvent; }
  public void setEvntfcEvent(Event inEvent) { evntfcEvent = inEvent; }
  public String getEvntfcMetafieldId() { return evntfcMetafieldId; }
  public void setEvntfcMetafieldId(String inId) { evntfcMetafieldId = inId; }
  public String getEvntfcPrevVal() { return evntfcPrevVal; }
  public void setEvntfcPrevVal(String inVal) { evntfcPrevVal = inVal; }
  public String getEvntfcNewVal() { return evntfcNewVal; }
  public void setEvntfcNewVal(String inVal) { evntfcNewVal = inVal; }

  public String getMetafieldId() { return evntfcMetafieldId; }
  public String getPrevVal() { return evntfcPrevVal; }
  public String getNewVal() { return evntfcNewVal; }
}
