/*
 * findOrCreateEventEffect makes, adds to the event type's set and saves an effect only when none
 * is stored for that field and type, so a repeat call returns the stored one. All four flags start
 * FALSE, and isAutoUpdate treats null as false.
 */
package com.talbero.services.business.rules;

import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;

/** Stand-in for the host framework: a field an event type records or updates, kept by the stand-in persistence. */
public class EventEffect extends HibernatingEntity {
  private Long evnteffGkey;
  private EventType evnteffEventType;
  private String evnteffFieldName;
  private Boolean evnteffIsAutoUpdated = Boolean.FALSE;
  private Boolean evnteffIsRequired = Boolean.FALSE;
  private Boolean evnteffIsTraceable = Boolean.FALSE;
  private Boolean evnteffIsUpdatable = Boolean.FALSE;

  public static EventEffect findEventEffect(String inFieldName, EventType inEventType) {
    return (EventEffect) ServicesStore.findFirst("EventEffect", "evnteffFieldName", inFieldName, "evnteffEventType", inEventType);
  }

  public static EventEffect findOrCreateEventEffect(String inFieldName, EventType inEventType) {
    EventEffect effect = findEventEffect(inFieldName, inEventType);
    if (effect == null) {
      effect = new EventEffect();
      effect.evnteffFieldName = inFieldName;
      effect.evnteffEventType = inEventType;
      inEventType.getEvnttypeEventEffects().add(effect);
      ServicesStore.save(effect);
    }
    return effect;
  }

  public boolean isAutoUpdate() {
    return Boolean.TRUE.equals(evnteffIsAutoUpdated);
  }

  @Override
  public Serializable getPrimaryKey() {
    return evnteffGkey;
  }

  public Long getEvnteffGkey() { return evnteffGkey; }
  public void setEvnteffGkey(Long inGkey) { evnteffGkey = inGkey; }
  public EventType getEvnteffEventType() { return evnteffEventType; }
  public void setEvnteffEventType(EventType inType) { evnteffEventType = inType; }
  public String getEvnteffFieldName() { return evnteffFieldName; }
  public void setEvnteffFieldName(String inName) { evnteffFieldName = inName; }
  public Boolean getEvnteffIsAutoUpdated() { return evnteffIsAutoUpdated; }
  public void setEvnteffIsAutoUpdated(Boolean inValue) { evnteffIsAutoUpdated = inValue; }
  public Boolean getEvnteffIsRequired() { return evnteffIsRequired; }
  public void setEvnteffIsRequired(Boolean inValue) { evnteffIsRequired = inValue; }
  public Boolean getEvnteffIsTraceable() { return evnteffIsTraceable; }
  public void setEvnteffIsTraceable(Boolean inValue) { evnteffIsTraceable = inValue; }
  public Boolean getEvnteffIsUpdatable() { return evnteffIsUpdatable; }
  public void setEvnteffIsUpdatable(Boolean inValue) { evnteffIsUpdatable = inValue; }
}
