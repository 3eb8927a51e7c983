/*
 * Event types are kept in ServicesStore by id, and findEventType is the look-up the other
 * factories build on; an id that is neither stored nor an EventEnum gives null.
 * findOrCreateEventType then stores a plain new type, findOrCreateBillableEventType also marks the
 * result billable, and updateOrCreateEventType overwrites description, applies-to and external id
 * even on a type already stored. getEventEffects returns a new list copied from the set, and each
 * is-method counts a flag as true only when it equals TRUE.
 */
package com.talbero.services.business.rules;

import com.talbero.argo.business.api.IEventType;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.services.business.ServicesStore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the host framework: a service event type, kept by the stand-in persistence; built-in types are made from EventEnum on first use. */
public class EventType extends HibernatingEntity implements IEventType {
  private Long evnttypeGkey;
  private String evnttypeId;
  private String evnttypeDescription;
  private String evnttypeExternalId;
  private LogicalEntityEnum evnttypeAppliesTo;
  private Boolean evnttypeIsBillable = Boolean.FALSE;
  private Boolean evnttypeIsNotifiable = Boolean.FALSE;
  private Boolean evnttypeIsAutoExtractable = Boolean.FALSE;
  private Boolean evnttypeIsBuiltIn = Boolean.FALSE;
  private Boolean evnttypeIsAcknowledgeable = Boolean.FALSE;
  private LifeCycleStateEnum evnttypeLifeCycleState = LifeCycleStateEnum.ACTIVE;
  private Set<EventEffect> evnttypeEventEffects = new HashSet<EventEffect>();

  @Override
  public Serializable getPrimaryKey() {
    return evnttypeGkey;
  }

  public Long getEvnttypeGkey() { return evnttypeGkey; }
  public void setEvnttypeGkey(Long inGkey) { evnttypeGkey = inGkey; }
  public String getEvnttypeId() { return evnttypeId; }
  public void setEvnttypeId(String inId) { evnttypeId = inId; }
  public String getEvnttypeDescription() { return evnttypeDescription; }
  public void setEvnttypeDescription(String inDesc) { evnttypeDescription = inDesc; }
  public String getEvnttypeExternalId() { return evnttypeExternalId; }
  public void setEvnttypeExternalId(String inId) { evnttypeExternalId = inId; }
  public LogicalEntityEnum getEvnttypeAppliesTo() { return evnttypeAppliesTo; }
  public void setEvnttypeAppliesTo(LogicalEntityEnum inAppliesTo) { evnttypeAppliesTo = inAppliesTo; }
  public Boolean getEvnttypeIsBillable() { return evnttypeIsBillable; }
  public void setEvnttypeIsBillable(Boolean inBillable) { evnttypeIsBillable = inBillable; }
  public Boolean getEvnttypeIsNotifiable() { return evnttypeIsNotifiable; }
  public void setEvnttypeIsNotifiable(Boolean inNotifiable) { evnttypeIsNotifiable = inNotifiable; }
  public Boolean getEvnttypeIsAutoExtractable() { return evnttypeIsAutoExtractable; }
  public void setEvnttypeIsAutoExtractable(Boolean inValue) { evnttypeIsAutoExtractable = inValue; }
  public Boolean getEvnttypeIsBuiltIn() { return evnttypeIsBuiltIn; }
  public void setEvnttypeIsBuiltIn(Boolean inValue) { evnttypeIsBuiltIn = inValue; }
  public LifeCycleStateEnum getEvnttypeLifeCycleState() { return evnttypeLifeCycleState; }
  public void setEvnttypeLifeCycleState(LifeCycleStateEnum inState) { evnttypeLifeCycleState = inState; }
  public Set<EventEffect> getEvnttypeEventEffects() { return evnttypeEventEffects; }
  public void setEvnttypeEventEffects(Set<EventEffect> inEffects) { evnttypeEventEffects = inEffects; }

  public String getId() { return evnttypeId; }
  public String getKey() { return evnttypeId; }
  public String getDescription() { return evnttypeDescription; }
  public LogicalEntityEnum getAppliesToEntityType() { return evnttypeAppliesTo; }
  public boolean isBillable() { return Boolean.TRUE.equals(evnttypeIsBillable); }
  public boolean isAutoExtractEvent() { return Boolean.TRUE.equals(evnttypeIsAutoExtractable); }
  public boolean isAcknowledgeable() { return Boolean.TRUE.equals(evnttypeIsAcknowledgeable); }
  public Boolean getEvnttypeIsAcknowledgeable() { return evnttypeIsAcknowledgeable; }
  public void setEvnttypeIsAcknowledgeable(Boolean inValue) { evnttypeIsAcknowledgeable = inValue; }

  public List getEventEffects() {
    return new ArrayList<EventEffect>(evnttypeEventEffects);
  }

  public static EventType hydrate(Serializable inGkey) {
    return HibernateApi.getInstance().load(EventType.class, inGkey);
  }

  /** A built-in type (an EventEnum id) not yet stored is made here; the unit events (UNIT_..., and those recorded on units) apply to units. */
  public static EventType findEventType(String inId) {
    EventType type = (EventType) ServicesStore.findFirst("EventType", "evnttypeId", inId);
    if (type == null && inId != null) {
      EventEnum builtIn = EventEnum.getEnum(inId);
      if (builtIn != null) {
        type = new EventType();
        type.setEvnttypeId(inId);
        type.setEvnttypeDescription(builtIn.getDescription());
        type.setEvnttypeIsBuiltIn(Boolean.TRUE);
        if (inId.startsWith("UNIT_") || builtIn == EventEnum.UPDATE_DELIVERY_RQMNTS || builtIn == EventEnum.REEFER_SETTINGS_RECORDED) {
          type.setEvnttypeAppliesTo(LogicalEntityEnum.UNIT);
        }
        ServicesStore.save(type);
      }
    }
    return type;
  }

  public static EventType findEventTypeByExternalId(String inExternalId) {
    return (EventType) ServicesStore.findFirst("EventType", "evnttypeExternalId", inExternalId);
  }

  public static EventType findOrCreateEventType(String inId, String inDescription, LogicalEntityEnum inAppliesTo, String inExternalId) {
    EventType type = findEventType(inId);
    if (type == null) {
      type = new EventType();
      type.setEvnttypeId(inId);
      type.setEvnttypeDescription(inDescription);
      type.setEvnttypeAppliesTo(inAppliesTo);
      type.setEvnttypeExternalId(inExternalId);
      ServicesStore.save(type);
    }
    return type;
  }

  public static EventType findOrCreateBillableEventType(String inId, String inDescription, LogicalEntityEnum inAppliesTo, String inExternalId) {
    EventType type = findOrCreateEventType(inId, inDescription, inAppliesTo, inExternalId);
    type.setEvnttypeIsBillable(Boolean.TRUE);
    return type;
  }

  public static EventType updateOrCreateEventType(String inId, String inDescription, LogicalEntityEnum inAppliesTo, String inExternalId) {
    EventType type = findOrCreateEventType(inId, inDescription, inAppliesTo, inExternalId);
    type.setEvnttypeDescription(inDescription);
    type.setEvnttypeAppliesTo(inAppliesTo);
    type.setEvnttypeExternalId(inExternalId);
    return type;
  }

  /** The persistent event type of a built-in or user-defined event type, made on first use. */
  public static EventType resolveIEventType(IEventType inEventType) {
    if (inEventType == null || inEventType instanceof EventType) {
      return (EventType) inEventType;
    }
    return findEventType(inEventType.getId());
  }

  /** Built-in types are made on first look-up (see findEventType), so there is nothing to do ahead. */
  public static void resolveAllBuiltInEventTypes() {
  }
}
