package com.talbero.services.business.event;

import com.talbero.argo.ArgoBizMetafield;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.ValueObject;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for the host framework: a recorded service event on an entity, kept by the stand-in persistence. */
public class Event extends HibernatingEntity implements IEvent {
  public static final Long BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE = Long.valueOf(-1L);

  private Long evntGkey;
  private EventType evntEventType;
  private LogicalEntityEnum evntAppliedToClass;
  private Serializable evntAppliedToPrimaryKey;
  private String evntAppliedToNaturalKey;
  private String evntAppliedToEntityName;
  private Date evntAppliedDate;
  private String evntAppliedBy;
  private Date evntCreated;
  private String evntNote;
  private Double evntQuantity;
  private ServiceQuantityUnitEnum evntQuantityUnit;
  private String evntOperatorId;
  private String evntComplexId;
  private String evntFacilityId;
  private String evntYardId;
  private Boolean evntEventTypeIsBillable;
  private Long evntBillingExtractBatchId;
  private Date evntAcknowledged;
  private String evntAcknowledgedBy;
  private Event evntPrimaryEventGkey;
  private Long evntRelatedEntityGkey;
  private String evntRelatedEntityId;
  private String evntRelatedEntityClass;
  private String evntClusterNodeId;
  private Set<EventFieldChange> evntFieldChanges = new HashSet<EventFieldChange>();
  private Set<EventEcAlarm> evntEventEcAlarmSet = new HashSet<EventEcAlarm>();

  @Override
  public Serializable getPrimaryKey() {
    return evntGkey;
  }

  public Long getEvntGkey() { return evntGkey; }
  public void setEvntGkey(Long inGkey) { evntGkey = inGkey; }
  public EventType getEvntEventType() { return evntEventType; }
  public void setEvntEventType(EventType inType) { evntEventType = inType; }
  public LogicalEntityEnum getEvntAppliedToClass() { return evntAppliedToClass; }
  public void setEvntAppliedToClass(LogicalEntityEnum inClass) { evntAppliedToClass = inClass; }
  public Serializable getEvntAppliedToPrimaryKey() { return evntAppliedToPrimaryKey; }
  public void setEvntAppliedToPrimaryKey(Serializable inKey) { evntAppliedToPrimaryKey = inKey; }
  public String getEvntAppliedToNaturalKey() { return evntAppliedToNaturalKey; }
  public void setEvntAppliedToNaturalKey(String inKey) { evntAppliedToNaturalKey = inKey; }
  public String getEvntAppliedToEntityName() { return evntAppliedToEntityName; }
  public void setEvntAppliedToEntityName(String inName) { evntAppliedToEntityName = inName; }
  public Date getEvntAppliedDate() { return evntAppliedDate; }
  public void setEvntAppliedDate(Date inDate) { evntAppliedDate = inDate; }
  public String getEvntAppliedBy() { return evntAppliedBy; }
  public void setEvntAppliedBy(String inBy) { evntAppliedBy = inBy; }
  public Date getEvntCreated() { return evntCreated; }
  public void setEvntCreated(Date inDate) { evntCreated = inDate; }
  public String getEvntNote() { return evntNote; }
  public void setEvntNote(String inNote) { evntNote = inNote; }
  public Double getEvntQuantity() { return evntQuantity; }
  public void setEvntQuantity(Double inQty) { evntQuantity = inQty; }
  public ServiceQuantityUnitEnum getEvntQuantityUnit() { return evntQuantityUnit; }
  public void setEvntQuantityUnit(ServiceQuantityUnitEnum inUnit) { evntQuantityUnit = inUnit; }
  public String getEvntOperatorId() { return evntOperatorId; }
  public void setEvntOperatorId(String inId) { evntOperatorId = inId; }
  public String getEvntComplexId() { return evntComplexId; }
  public void setEvntComplexId(String inId) { evntComplexId = inId; }
  public String getEvntFacilityId() { return evntFacilityId; }
  public void setEvntFacilityId(String inId) { evntFacilityId = inId; }
  public String getEvntYardId() { return evntYardId; }
  public void setEvntYardId(String inId) { evntYardId = inId; }
  public Long getEvntBillingExtractBatchId() { return evntBillingExtractBatchId; }
  public void setEvntBillingExtractBatchId(Long inId) { evntBillingExtractBatchId = inId; }
  public Date getEvntAcknowledged() { return evntAcknowledged; }
  public void setEvntAcknowledged(Date inDate) { evntAcknowledged = inDate; }
  public String getEvntAcknowledgedBy() { return evntAcknowledgedBy; }
  public void setEvntAcknowledgedBy(String inBy) { evntAcknowledgedBy = inBy; }
  public Event getEvntPrimaryEventGkey() { return evntPrimaryEventGkey; }
  public void setEvntPrimaryEventGkey(Event inEvent) { evntPrimaryEventGkey = inEvent; }
  public Long getEvntRelatedEntityGkey() { return evntRelatedEntityGkey; }
  public void setEvntRelatedEntityGkey(Long inGkey) { evntRelatedEntityGkey = inGkey; }
  public String getEvntRelatedEntityId() { return evntRelatedEntityId; }
  public void setEvntRelatedEntityId(String inId) { evntRelatedEntityId = inId; }
  public String getEvntRelatedEntityClass() { return evntRelatedEntityClass; }
  public void setEvntRelatedEntityClass(String inClass) { evntRelatedEntityClass = inClass; }
  public Set<EventFieldChange> getEvntFieldChanges() { return evntFieldChanges; }
  public void setEvntFieldChanges(Set<EventFieldChange> inFcs) { evntFieldChanges = inFcs; }
  public Set<EventEcAlarm> getEvntEventEcAlarmSet() { return evntEventEcAlarmSet; }
  public void setEvntEventEcAlarmSet(Set<EventEcAlarm> inSet) { evntEventEcAlarmSet = inSet; }

  public Set<EventFieldChange> getFieldChanges() {
    return evntFieldChanges;
  }

  public Serializable getEventGKey() { return evntGkey; }
  public String getEventTypeId() { return evntEventType == null ? null : evntEventType.getEvnttypeId(); }
  public String getEventTypeDescription() { return evntEventType == null ? null : evntEventType.getEvnttypeDescription(); }
  public LogicalEntityEnum getEventTypeAppliesTo() { return evntEventType == null ? null : evntEventType.getEvnttypeAppliesTo(); }
  public LogicalEntityEnum getEventAppliedToClass() { return evntAppliedToClass; }
  public Serializable getEventAppliedToGkey() { return evntAppliedToPrimaryKey; }
  public String getEventAppliedToNaturalKey() { return evntAppliedToNaturalKey; }
  public Date getEventTime() { return evntAppliedDate; }
  public String getEventPrincipal() { return evntAppliedBy; }
  public String getEventNote() { return evntNote; }
  public Double getEventQuantity() { return evntQuantity; }
  public ServiceQuantityUnitEnum getEventQuantityUnit() { return evntQuantityUnit; }
  public String getEventOperatorId() { return evntOperatorId; }
  public String getEventComplexId() { return evntComplexId; }
  public String getEventFacilityId() { return evntFacilityId; }
  public String getEventYardId() { return evntYardId; }
  public String getClusterNodeId() { return evntClusterNodeId; }
  public void setClusterNodeId(String inId) { evntClusterNodeId = inId; }

  public Boolean getEventTypeIsBillable() {
    return evntEventTypeIsBillable;
  }

  /**
   * The event's billable flag, its type's when it is recorded or the event update's: an event that becomes billable waits for the
   * billing extract (the pending batch id), one that stops being billable keeps no batch id.
   */
  public void setEventTypeIsBillable(Boolean inBillable) {
    if (Boolean.TRUE.equals(inBillable) != isEventTypeBillable()) {
      evntBillingExtractBatchId = Boolean.TRUE.equals(inBillable) ? BILLING_EXTRACT_NEGATIVE_DEFAULT_VALUE : null;
    }
    evntEventTypeIsBillable = inBillable;
  }

  public boolean isEventTypeBillable() {
    return Boolean.TRUE.equals(evntEventTypeIsBillable);
  }

  /** A new event given no billable flag (a move event the module records itself) takes its type's, as the host stores it. */
  @Override
  public void preProcessInsert(FieldChanges inOutMoreChanges) {
    if (evntEventTypeIsBillable == null) {
      setEventTypeIsBillable(evntEventType.getEvnttypeIsBillable());
    }
  }

  /** The field changes as value objects (metafield id, previous and new value). */
  public List getEventFieldChanges() {
    List<ValueObject> result = new ArrayList<ValueObject>();
    for (EventFieldChange fc : evntFieldChanges) {
      ValueObject vo = new ValueObject("EventFieldChange");
      vo.setFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_METAFIELD_ID, MetafieldIdFactory.valueOf(fc.getEvntfcMetafieldId()));
      vo.setFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_PREV_VALUE, fc.getPrevVal());
      vo.setFieldValue(ArgoBizMetafield.EVENT_FIELD_CHANGE_NEW_VALUE, fc.getNewVal());
      result.add(vo);
    }
    return result;
  }

  /** The events whose primary event is this one. */
  public Set getSubsidiaryEvents() {
    return new HashSet(ServicesStore.find("Event", "evntPrimaryEventGkey", this));
  }

  /** Deletes the event with its field changes. */
  public void purge() {
    for (EventFieldChange fc : evntFieldChanges) {
      ServicesStore.delete(fc);
    }
    ServicesStore.delete(this);
  }

  public void updateEventAcknowledged(String inAcknowledgedBy) {
    evntAcknowledged = new Date();
    evntAcknowledgedBy = inAcknowledgedBy;
  }

  public void updateRelatedEvent(Event inPrimaryEvent) {
    evntPrimaryEventGkey = inPrimaryEvent;
  }
}
