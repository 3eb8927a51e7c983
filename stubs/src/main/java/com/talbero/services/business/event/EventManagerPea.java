package com.talbero.services.business.event;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.LogicalEntity;
import com.talbero.argo.business.api.ServicesManager;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.Operator;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.LifeCycleStateEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HiberCache;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.services.business.IServicesFinder;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.api.NoticeManager;
import com.talbero.services.business.atoms.NoticeActionEnum;
import com.talbero.services.business.rules.AutoUpdateField;
import com.talbero.services.business.rules.AutoUpdateFlag;
import com.talbero.services.business.rules.AutoUpdateRule;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.Flag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the host framework: records service events in the stand-in persistence and answers them (beans "eventManager",
 * "servicesFinder" and "noticeManager"). Events are kept and can be queried; recording one applies its type's auto-update
 * rules (field updates and flags). Notices are stored, nothing is sent.
 */
public class EventManagerPea implements EventManager, IServicesFinder, NoticeManager {

  /**
   * Records an event of the type on the entity, with its field changes, in the thread's user context (applied by the thread's
   * external user when it has one), and applies the type's auto-update rules.
   */
  public static Event record(EventType inEventType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inQuantityUnit, Object inEntity,
                             FieldChanges inFieldChanges, Date inDate, Object inRelatedEntity) throws BizViolation {
    Event event = new Event();
    event.setEvntEventType(inEventType);
    event.setEventTypeIsBillable(inEventType.getEvnttypeIsBillable());
    event.setEvntNote(inNote);
    event.setEvntQuantity(inQuantity);
    event.setEvntQuantityUnit(inQuantityUnit);
    event.setEvntAppliedToClass(ServicesStore.typeOf(inEntity));
    event.setEvntAppliedToPrimaryKey(ServicesStore.keyOf(inEntity));
    event.setEvntAppliedToNaturalKey(naturalKeyOf(inEntity));
    event.setEvntAppliedToEntityName(inEntity.getClass().getSimpleName());
    Date now = new Date();
    event.setEvntCreated(now);
    event.setEvntAppliedDate(inDate == null ? now : inDate);
    // an event a message names its user for (an ICU event's user-id) is applied by that user, as the thread's external user
    String externalUser = ContextHelper.getThreadExternalUserId();
    event.setEvntAppliedBy(externalUser != null ? externalUser : ContextHelper.getThreadUserId());
    event.setEvntYardId(ContextHelper.getThreadYardId());
    Facility fcy = ContextHelper.getThreadFacility();
    event.setEvntFacilityId(fcy == null ? null : fcy.getFcyId());
    Complex cpx = ContextHelper.getThreadComplex();
    event.setEvntComplexId(cpx == null ? null : cpx.getCpxId());
    Operator opr = ContextHelper.getThreadOperator();
    event.setEvntOperatorId(opr == null ? null : opr.getOprId());
    if (inRelatedEntity != null) {
      event.setEvntRelatedEntityClass(inRelatedEntity.getClass().getSimpleName());
      Serializable key = ServicesStore.keyOf(inRelatedEntity);
      event.setEvntRelatedEntityGkey(key instanceof Long ? (Long) key : null);
      event.setEvntRelatedEntityId(naturalKeyOf(inRelatedEntity));
    }
    ServicesStore.save(event);
    if (inFieldChanges != null) {
      for (Iterator<FieldChange> it = inFieldChanges.getIterator(); it.hasNext();) {
        FieldChange fc = it.next();
        addFieldChange(event, fc.getMetafieldId().getFieldId(), fc.getPriorValue(), fc.getNewValue());
      }
    }
    applyAutoUpdateRules(event, inEntity);
    return event;
  }

  private static void addFieldChange(Event inEvent, String inFieldId, Object inPrior, Object inNew) {
    EventFieldChange efc = new EventFieldChange();
    efc.setEvntfcEvent(inEvent);
    efc.setEvntfcMetafieldId(inFieldId);
    efc.setEvntfcPrevVal(asString(inPrior));
    efc.setEvntfcNewVal(asString(inNew));
    inEvent.getEvntFieldChanges().add(ServicesStore.save(efc));
  }

  /**
   * The event type's active auto-update rules whose filter the entity meets, as the host applies them when it records an
   * event: each field is set to the rule's value (a field no entity has is not set here), the previous value kept in the
   * event's field changes; a hold is applied to the entity and tied to the event (unless an active one already is), a
   * release grants the permission.
   */
  public static void applyAutoUpdateRules(Event inEvent, Object inEntity) throws BizViolation {
    ServicesManager servicesManager = (ServicesManager) Roastery.getBean("servicesManager");
    for (Object r : AutoUpdateRule.getAutoUpdateRules(inEvent.getEvntEventType())) {
      AutoUpdateRule rule = (AutoUpdateRule) r;
      if (!LifeCycleStateEnum.ACTIVE.equals(rule.getLifeCycleState())
          || rule.getAutorlFilter() != null && !rule.getAutorlFilter().getExecutablePredicate().isSatisfiedBy(inEntity)) {
        continue;
      }
      for (Object f : rule.getAutorlAutoUpdateFields()) {
        MetafieldId field = MetafieldIdFactory.valueOf(((AutoUpdateField) f).getAutofieldFieldName());
        HibernatingEntity entity = (HibernatingEntity) inEntity;
        Class type = HiberCache.getFieldClass(field.getFieldId());
        String value = ((AutoUpdateField) f).getAutofieldUpdateValue();
        if (type != null) {
          Object prior = entity.getFieldValue(field);
          // a reference field's value is the key of the entity it names
          entity.setFieldValue(field, HibernatingEntity.class.isAssignableFrom(type) ? Long.valueOf(value) : HiberCache.string2Property(field, value));
          addFieldChange(inEvent, field.getFieldId(), prior, entity.getFieldValue(field));
        }
      }
      for (Object f : ServicesStore.find("AutoUpdateFlag", "autoflagAutoUpdateRule", rule)) {
        AutoUpdateFlag autoFlag = (AutoUpdateFlag) f;
        String flagTypeId = autoFlag.getAutoflagFlagType().getFlgtypId();
        if (Boolean.TRUE.equals(autoFlag.getAutoflagIsRelease())) {
          servicesManager.applyPermission(flagTypeId, inEntity, null, null, autoFlag.getAutoflagNotes());
        } else {
          Flag flag = HibernateApi.getInstance().get(Flag.class, servicesManager.applyFlag(flagTypeId, inEntity, null, null, autoFlag.getAutoflagNotes()));
          if (flag.getFlagAssociatedEventGkey() == null) {
            flag.setFlagAssociatedEventGkey(inEvent.getEvntGkey());
          }
        }
      }
    }
  }

  /** The events recorded on the entity, latest first; all types when the type is null. */
  public static List<Event> findEvents(EventType inEventType, Object inEntity) {
    List<Event> result = new ArrayList<Event>();
    for (Object o : ServicesStore.find("Event", "evntAppliedToPrimaryKey", ServicesStore.keyOf(inEntity))) {
      Event event = (Event) o;
      if (inEntity.getClass().getSimpleName().equals(event.getEvntAppliedToEntityName())
          && (inEventType == null || inEventType == event.getEvntEventType())) {
        result.add(event);
      }
    }
    Collections.sort(result, new Comparator<Event>() {
      public int compare(Event inE1, Event inE2) {
        int cmp = inE2.getEvntAppliedDate().compareTo(inE1.getEvntAppliedDate());
        return cmp != 0 ? cmp : inE2.getEvntGkey().compareTo(inE1.getEvntGkey());
      }
    });
    return result;
  }

  private static String naturalKeyOf(Object inEntity) {
    return inEntity instanceof LogicalEntity ? ((LogicalEntity) inEntity).getLogEntityId() : null;
  }

  private static String asString(Object inValue) {
    if (inValue instanceof AtomizedEnum) {
      return ((AtomizedEnum) inValue).getKey();
    }
    if (inValue instanceof LogicalEntity) {
      return ((LogicalEntity) inValue).getLogEntityId();
    }
    return inValue == null ? null : String.valueOf(inValue);
  }

  public List getEventHistory(EventType inEventType, Object inEntity) {
    return findEvents(inEventType, inEntity);
  }

  public Event getMostRecentEventByType(EventType inEventType, Object inEntity) {
    List<Event> events = findEvents(inEventType, inEntity);
    return events.isEmpty() ? null : events.get(0);
  }

  public boolean hasEventTypeBeenApplied(EventType inEventType, Object inEntity) {
    return !findEvents(inEventType, inEntity).isEmpty();
  }

  public void updateEventBillingExtractBatchId(Serializable inEventGkey, Long inBatchId) {
    HibernateApi.getInstance().load(Event.class, inEventGkey).setEvntBillingExtractBatchId(inBatchId);
  }

  public Event findFirstUnacknowledgedEventByRelatedEntity(String inEntityName, Serializable inGkey, String inRelatedEntityName,
                                                           Serializable inRelatedGkey, EventType inEventType) {
    for (Event event : findUnacknowledged(inEntityName, inGkey)) {
      if (event.getEvntEventType() == inEventType && inRelatedEntityName != null && inRelatedEntityName.equals(event.getEvntRelatedEntityClass())
          && inRelatedGkey != null && inRelatedGkey.equals(event.getEvntRelatedEntityGkey())) {
        return event;
      }
    }
    return null;
  }

  public Event findFirstUnacknowledgedEventByPrimaryEntity(String inEntityName, Serializable inGkey, EventType inEventType) {
    for (Event event : findUnacknowledged(inEntityName, inGkey)) {
      if (event.getEvntEventType() == inEventType) {
        return event;
      }
    }
    return null;
  }

  public List<Event> findUnacknowledgedEventByRelatedEntity(String inEntityName, Serializable inGkey, List<Long> inEventTypeGkeys) {
    List<Event> result = new ArrayList<Event>();
    for (Object o : ServicesStore.find("Event", "evntRelatedEntityClass", inEntityName, "evntRelatedEntityGkey", inGkey)) {
      Event event = (Event) o;
      if (event.getEvntAcknowledged() == null && inEventTypeGkeys.contains(event.getEvntEventType().getEvnttypeGkey())) {
        result.add(event);
      }
    }
    return result;
  }

  private static List<Event> findUnacknowledged(String inEntityName, Serializable inGkey) {
    List<Event> result = new ArrayList<Event>();
    for (Object o : ServicesStore.find("Event", "evntAppliedToEntityName", inEntityName, "evntAppliedToPrimaryKey", inGkey)) {
      if (((Event) o).getEvntAcknowledged() == null) {
        result.add((Event) o);
      }
    }
    return result;
  }

  public NoticeRequest createContainerNoticeRequest(EventType inEventType, String inUnitId, String inEmailAddress) {
    try {
      return NoticeRequest.createCntrRequest(inUnitId, inEventType, null, NoticeActionEnum.EMAIL.getKey(), inEmailAddress, null);
    } catch (BizViolation e) {
      throw BizFailure.wrap(e);
    }
  }
}
