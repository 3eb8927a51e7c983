package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.LogicalEntityEnum;
import com.talbero.argo.business.atoms.ServiceQuantityUnitEnum;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;
import com.talbero.services.business.ServicesStore;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.event.EventManagerPea;
import com.talbero.services.business.rules.EventType;
import com.talbero.services.business.rules.Flag;
import com.talbero.services.business.rules.FlagType;
import com.talbero.services.business.rules.ServiceImpediment;
import com.talbero.services.business.rules.ServiceRule;
import com.talbero.services.business.rules.Veto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the host framework: the services manager (bean "servicesManager"). Records service events on entities and
 * answers their history, and applies, releases, cancels and answers hold and permission flags, all in the stand-in persistence.
 * An active flag prevents the event types that the service rules of its flag type name.
 */
public class ServicesManager {

  // events

  public EventType getEventType(String inId) {
    return EventType.findEventType(inId);
  }

  public IEvent recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inUnit, Object inEntity) throws BizViolation {
    return recordEvent(inType, inNote, inQuantity, inUnit, inEntity, null, null, null);
  }

  public IEvent recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inUnit, Object inEntity,
                            FieldChanges inChanges) throws BizViolation {
    return recordEvent(inType, inNote, inQuantity, inUnit, inEntity, inChanges, null, null);
  }

  public IEvent recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inUnit, Object inEntity,
                            FieldChanges inChanges, Date inTime) throws BizViolation {
    return recordEvent(inType, inNote, inQuantity, inUnit, inEntity, inChanges, inTime, null);
  }

  public IEvent recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inUnit, Object inEntity,
                            FieldChanges inChanges, Date inTime, Object inRelatedEntity) throws BizViolation {
    return EventManagerPea.record(EventType.resolveIEventType(inType), inNote, inQuantity, inUnit, inEntity, inChanges, inTime, inRelatedEntity);
  }

  public IEvent recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inUnit, Date inTime, Object inEntity,
                            Object inGuardian, FieldChanges inChanges, String inAppliedBy, Object inRelatedEntity, Object inContext) throws BizViolation {
    return recordEvent(inType, inNote, inQuantity, inUnit, inEntity, inChanges, inTime, inRelatedEntity);
  }

  public IEvent recordEvent(IEventType inType, String inNote, Double inQuantity, ServiceQuantityUnitEnum inUnit, Date inTime, Object inEntity,
                            Map inFieldChanges, Object inGuardian, String inAppliedBy, Object inRelatedEntity, Map inFlexFields, Object inContext) throws BizViolation {
    return recordEvent(inType, inNote, inQuantity, inUnit, inEntity, null, inTime, inRelatedEntity);
  }

  public List getEventHistory(Object inEntity) {
    return EventManagerPea.findEvents(null, inEntity);
  }

  public Event getMostRecentEvent(IEventType inType, Object inEntity) {
    List<Event> events = EventManagerPea.findEvents(EventType.resolveIEventType(inType), inEntity);
    return events.isEmpty() ? null : events.get(0);
  }

  public boolean hasEventTypeBeenRecorded(IEventType inType, Object inEntity) {
    return !EventManagerPea.findEvents(EventType.resolveIEventType(inType), inEntity).isEmpty();
  }

  /** Updates the recorded events of an entity with the field changes (e.g. after a renumbering). */
  public void updateAllEvents(LogicalEntityEnum inEntityClass, Long inEntityGkey, FieldChanges inChanges) {
    for (Object o : ServicesStore.find("Event", "evntAppliedToClass", inEntityClass, "evntAppliedToPrimaryKey", inEntityGkey)) {
      ((Event) o).applyFieldChanges(inChanges);
    }
  }

  /** The event types that an active hold or a missing permission on the entity prevents, by the service rules of its flag type. */
  public List<IEventType> getPreventedEventTypes(Object inEntity, Object inContext) {
    List<IEventType> result = new ArrayList<IEventType>();
    for (Object o : FlagType.findActiveFlagsOnEntity(inEntity)) {
      for (Object r : ServicesStore.find("ServiceRule", "srvrulFlagType", ((Flag) o).getFlagFlagType())) {
        EventType type = ((ServiceRule) r).getSrvrulServiceType();
        if (type != null && !result.contains(type)) {
          result.add(type);
        }
      }
    }
    return result;
  }

  public boolean isEventAllowed(IEventType inType, Object inEntity) {
    return !getPreventedEventTypes(inEntity, null).contains(EventType.resolveIEventType(inType));
  }

  /** The violation when the event is not allowed on the entity, else null. */
  public BizViolation verifyEventAllowed(IEventType inType, Object inEntity) {
    return isEventAllowed(inType, inEntity) ? null : BizViolation.create(PropertyKeyFactory.valueOf("EVENT_NOT_ALLOWED"), null, inType.getId());
  }

  public void purgeEventAndFlagHistory(Object inEntity) {
    for (Object o : ServicesStore.find("Event", "evntAppliedToClass", ServicesStore.typeOf(inEntity), "evntAppliedToPrimaryKey",
                                       ServicesStore.keyOf(inEntity))) {
      ServicesStore.delete(o);
    }
    for (Object o : flagsOn(inEntity)) {
      ServicesStore.delete(o);
    }
  }

  // flags

  public IFlagType getFlagTypeById(String inId) {
    return FlagType.findFlagType(inId);
  }

  public IFlagType getFlagTypeByGkey(Long inGkey) {
    return (IFlagType) HibernateApi.getInstance().get(FlagType.class, inGkey);
  }

  public boolean isFlagValid(LogicalEntityEnum inAppliesTo, String inFlagTypeId, String inPurpose) {
    FlagType type = FlagType.findFlagType(inFlagTypeId);
    return type != null && (type.getFlgtypAppliesTo() == null || type.getFlgtypAppliesTo().equals(inAppliesTo));
  }

  private static List flagsOn(Object inEntity) {
    return ServicesStore.find("Flag", "flagAppliedToClass", ServicesStore.typeOf(inEntity), "flagAppliedToPrimaryKey", ServicesStore.keyOf(inEntity));
  }

  /** Applies a flag of the type on the entity: a hold, or the requirement of a permission. Answers the flag's gkey. */
  public Serializable applyFlag(String inFlagTypeId, Object inEntity, Object inGuardian, String inReferenceId, String inNote)
      throws BizViolation {
    FlagType type = FlagType.findFlagType(inFlagTypeId);
    if (type == null) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("FLAG_TYPE_NOT_FOUND"), null, inFlagTypeId);
    }
    if (!Boolean.TRUE.equals(type.getFlgtypIsMultipleAllowed())) {
      List active = Flag.findActiveFlagsForEntity(type, inEntity, null);
      if (!active.isEmpty()) {
        return ((Flag) active.get(0)).getFlagGkey();
      }
    }
    Flag flag = new Flag();
    flag.setFlagFlagType(type);
    flag.setFlagAppliedToClass(ServicesStore.typeOf(inEntity));
    flag.setFlagAppliedToPrimaryKey(ServicesStore.keyOf(inEntity));
    flag.setFlagAppliedToNaturalKey(inEntity instanceof LogicalEntity ? ((LogicalEntity) inEntity).getHumanReadableKey() : null);
    flag.setFlagReferenceId(inReferenceId);
    flag.setFlagNote(inNote);
    flag.setFlagAppliedBy(ContextHelper.getThreadUserId());
    flag.setFlagAppliedDate(new Date());
    ServicesStore.save(flag);
    return flag.getFlagGkey();
  }

  public Serializable applyHold(String inFlagTypeId, Object inEntity, Object inGuardian, String inReferenceId, String inNote)
      throws BizViolation {
    return applyFlag(inFlagTypeId, inEntity, inGuardian, inReferenceId, inNote);
  }

  public Serializable applyGuardedHold(String inFlagTypeId, Object inEntity, Guardian inGuardian, String inReferenceId, String inNote)
      throws BizViolation {
    return applyFlag(inFlagTypeId, inEntity, inGuardian, inReferenceId, inNote);
  }

  /**
   * Releases the active holds of the type on the entity, or grants the permission of the type (vetoes its flags); the reference
   * id and note are the release's.
   */
  public void applyPermission(String inFlagTypeId, Object inEntity, Object inGuardian, String inReferenceId, String inNote)
      throws BizViolation {
    FlagType type = FlagType.findFlagType(inFlagTypeId);
    if (type == null) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("FLAG_TYPE_NOT_FOUND"), null, inFlagTypeId);
    }
    for (Object o : Flag.findActiveFlagsForEntity(type, inEntity, null)) {
      Flag flag = (Flag) o;
      Veto veto = new Veto();
      veto.setVetoBlockedFlag(flag);
      veto.setVetoAppliedToClass(ServicesStore.typeOf(inEntity));
      veto.setVetoAppliedToPrimaryKey(ServicesStore.keyOf(inEntity));
      veto.setVetoReferenceId(inReferenceId);
      veto.setVetoNote(inNote);
      veto.setVetoAppliedBy(ContextHelper.getThreadUserId());
      veto.setVetoAppliedDate(new Date());
      ServicesStore.save(veto);
      flag.getFlagVetoes().add(veto);
    }
  }

  public void applyGuardedPermission(String inFlagTypeId, Object inEntity, Guardian inGuardian, String inReferenceId, String inNote)
      throws BizViolation {
    applyPermission(inFlagTypeId, inEntity, inGuardian, inReferenceId, inNote);
  }

  /** Cancels the granted permission of the type on the entity: the vetoes of its flags there are removed, so it is needed again. */
  public void cancelPermission(String inFlagTypeId, Object inEntity, Object inGuardian, String inReferenceId, String inNote)
      throws BizViolation {
    FlagType type = FlagType.findFlagType(inFlagTypeId);
    if (type == null) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("FLAG_TYPE_NOT_FOUND"), null, inFlagTypeId);
    }
    for (Object o : flagsOn(inEntity)) {
      Flag flag = (Flag) o;
      if (flag.getFlagFlagType() == type) {
        for (Veto veto : new ArrayList<Veto>(flag.getFlagVetoes())) {
          flag.getFlagVetoes().remove(veto);
          ServicesStore.delete(veto);
        }
      }
    }
  }

  /** Releases the payment hold that the event (a payment) was recorded for. */
  public void releasePaymentHold(Long inEventGkey, LogicalEntity inEntity) throws BizViolation {
    for (Object o : flagsOn(inEntity)) {
      Flag flag = (Flag) o;
      if (inEventGkey != null && inEventGkey.equals(flag.getFlagAssociatedEventGkey()) && flag.isActive()) {
        applyPermission(flag.getFlagFlagType().getFlgtypId(), inEntity, null, flag.getFlagReferenceId(), null);
      }
    }
  }

  public Guardian findReferencedGuardian(String inFlagTypeId, LogicalEntity inEntity) {
    return null;
  }

  public boolean isEntityFlaggedWith(String inFlagTypeId, Object inEntity, Object inGuardian, String inReferenceId, String inNote) {
    FlagType type = FlagType.findFlagType(inFlagTypeId);
    return type != null && !Flag.findActiveFlagsForEntity(type, inEntity, inReferenceId).isEmpty();
  }

  public String[] getActiveFlagIds(Object inEntity) {
    List<String> ids = new ArrayList<String>();
    for (Object o : FlagType.findActiveFlagsOnEntity(inEntity)) {
      String id = ((Flag) o).getFlagFlagType().getFlgtypId();
      if (!ids.contains(id)) {
        ids.add(id);
      }
    }
    return ids.toArray(new String[ids.size()]);
  }

  public Collection getImpedimentsForEntity(LogicalEntity inEntity) {
    List<IImpediment> result = new ArrayList<IImpediment>();
    for (Object o : flagsOn(inEntity)) {
      result.add(new ServiceImpediment((Flag) o, inEntity));
    }
    return result;
  }

  /** The active flags on the entity whose service rules prevent the event type (every active flag when no type is given). */
  public Collection<IImpediment> getImpedimentsForServiceOnEntity(Object inEntity, IEventType inEventType) {
    EventType type = inEventType == null ? null : EventType.resolveIEventType(inEventType);
    List<IImpediment> result = new ArrayList<IImpediment>();
    for (Object o : FlagType.findActiveFlagsOnEntity(inEntity)) {
      Flag flag = (Flag) o;
      if (type == null || !ServicesStore.find("ServiceRule", "srvrulFlagType", flag.getFlagFlagType(), "srvrulServiceType", type).isEmpty()) {
        result.add(new ServiceImpediment(flag, (LogicalEntity) inEntity));
      }
    }
    return result;
  }

  /** Moves the flags of one entity to another; active ones only unless told to move all. */
  public void redirectFlags(Object inFromEntity, Object inToEntity, boolean inAllFlags) {
    for (Object o : flagsOn(inFromEntity)) {
      Flag flag = (Flag) o;
      if (inAllFlags || flag.isActive()) {
        flag.setFlagAppliedToClass(ServicesStore.typeOf(inToEntity));
        flag.setFlagAppliedToPrimaryKey(ServicesStore.keyOf(inToEntity));
        flag.setFlagAppliedToNaturalKey(inToEntity instanceof LogicalEntity ? ((LogicalEntity) inToEntity).getHumanReadableKey() : null);
      }
    }
  }
}
