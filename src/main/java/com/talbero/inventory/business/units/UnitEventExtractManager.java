/*
 * Creates, finds, updates and deletes chargeable unit event records for unit facility visits,
 * using domain queries on "ChargeableUnitEvent". newCue builds a record from a visit and its unit;
 * each create method then adds its own source gkey, start and end times, batch id or flex fields.
 * The IfMissing methods check a configuration setting and look for an existing record before
 * creating one, and they answer 1 or 0 so callers can add up how many were created. Delete methods
 * remove only records whose status is in OPEN_STATUSES. All methods are static and keep no state
 * of their own.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.ArgoExtractField;
import com.talbero.argo.business.api.IEvent;
import com.talbero.argo.business.atoms.ChargeableUnitEventTypeEnum;
import com.talbero.argo.business.extract.ChargeableUnitEvent;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.services.business.event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Extracts the chargeable unit events (storage, reefer, line storage and the billable events of a
 * unit) that billing reads, and keeps them in step with their unit facility visits.
 */
public class UnitEventExtractManager {

  /**
   * Statuses that isOpen treats as not yet taken by billing. Only records with one of these
   * statuses are deleted here.
   */
  private static final String[] OPEN_STATUSES = {"QUEUED", "DRAFT"};

  /**
   * Never instantiated; every member is static.
   */
  private UnitEventExtractManager() {
  }

  private static DomainQuery cueQuery() {
    return QueryUtils.createDomainQuery("ChargeableUnitEvent");
  }

  /**
   * Returns rows in whatever order the query yields. Several finders below treat the last element
   * as the latest record, so that choice depends on this order.
   */
  private static List<ChargeableUnitEvent> find(DomainQuery inDq) {
    return HibernateApi.getInstance().findEntitiesByDomainQuery(inDq);
  }

  /** A new chargeable event of the visit filled from its unit. */
  private static ChargeableUnitEvent newCue(UnitFacilityVisit inUfv, Unit inUnit, String inEventType) {
    // Keyed by the visit's gkey. The visit's time in, time out and paid-thru-day are copied as
    // they stand at this call, so later visit changes must be pushed with
    // updateStorageEventEndTime or updatePaidThruDayByPrimaryGkey.
    ChargeableUnitEvent cue = ChargeableUnitEvent.create(inUfv.getUfvGkey(), null);
    cue.setBexuFacility(inUfv.getUfvFacility());
    cue.setBexuEventType(inEventType);
    ChargeableUnitEventUpdater.copyUnitFields(cue, inUnit);
    cue.setBexuUfvTimeIn(inUfv.getUfvTimeIn());
    cue.setBexuUfvTimeOut(inUfv.getUfvTimeOut());
    cue.setBexuPaidThruDay(inUfv.getUfvPaidThruDay());
    return cue;
  }

  /**
   * Builds a STORAGE record whose source is the event, or null when no event is given. Start and
   * end times are left unset here.
   */
  public static ChargeableUnitEvent createStorageEventWhenUnitStripOrStuff(UnitFacilityVisit inUfv, Unit inUnit, Event inEvent, String inNotes,
                                                                          Map<String, String> inFlexFields) {
    ChargeableUnitEvent cue = newCue(inUfv, inUnit, ChargeableUnitEventTypeEnum.STORAGE.getKey());
    cue.setBexuSourceGkey(inEvent == null ? null : inEvent.getEvntGkey());
    // A null map skips the flex copy; an empty map copies nothing.
    if (inFlexFields != null) {
      setUserFlexFieldValues(inUfv, inFlexFields, cue);
    }
    return cue;
  }

  /** Records the billable event of the unit against its active visit, or updates the one extracted before. */
  public static void createOrUpdateChargeableUnitEvent(Unit inUnit, Event inEvent, Long inBatchId, Map inFlexFields) {
    // A unit with no active visit gets no record, and the event's batch id is left untouched.
    UnitFacilityVisit ufv = inUnit.getUnitActiveUfv();
    if (ufv == null) {
      return;
    }
    // Looking up by visit and event gkey makes re-extraction update rather than duplicate. For
    // example, an event extracted in batch 3 and again in batch 4 leaves its latest record
    // carrying batch id 4.
    ChargeableUnitEvent cue = findLatestByUfvGkeyAndSourceGkey(ufv.getUfvGkey(), inEvent.getEvntGkey());
    if (cue == null) {
      cue = newCue(ufv, inUnit, inEvent.getEventTypeId());
      cue.setBexuSourceGkey(inEvent.getEvntGkey());
    }
    // Start and end are both the applied date, so the charge covers a single point in time.
    cue.setBexuEventStartTime(inEvent.getEvntAppliedDate());
    cue.setBexuEventEndTime(inEvent.getEvntAppliedDate());
    cue.setBexuQuantity(inEvent.getEvntQuantity());
    cue.setBexuBatchId(inBatchId);
    // The same batch id is also stamped on the source event, linking the event to the extract run.
    inEvent.setEvntBillingExtractBatchId(inBatchId);
    if (inFlexFields != null) {
      setUserFlexFieldValues(ufv, inFlexFields, cue);
    }
  }

  /** A pre-pay event of the unit becomes a chargeable event of the visit. */
  public static void createPrePayEvent(UnitFacilityVisit inUfv, IEvent inEvent) {
    // The event gkey is cast to Long, so a non-Long key fails here. Only a start time is set; the
    // end time and batch id stay unset.
    ChargeableUnitEvent cue = newCue(inUfv, inUfv.getUfvUnit(), inEvent.getEventTypeId());
    cue.setBexuSourceGkey((Long) inEvent.getEventGKey());
    cue.setBexuEventStartTime(inEvent.getEventTime());
  }

  /** Answers 1 when a storage event was created for the visit, else 0. */
  public static int createStorageChargeIfMissing(UnitFacilityVisit inUfv) {
    // A null role or a role not listed in the setting yields 0 without querying.
    if (!validateStorageSetting(inUfv.getUfvUnit().getUnitEqRole())) {
      return 0;
    }
    return createChargeIfMissing(inUfv, ChargeableUnitEventTypeEnum.STORAGE) ? 1 : 0;
  }

  /** Answers 1 when a reefer event was created for the visit of a reefer, else 0. */
  public static int createReeferChargeIfMissing(UnitFacilityVisit inUfv) {
    // Requires both a reefer unit and the reefer billing setting to be on.
    if (!inUfv.getUfvUnit().isReefer() || !InventoryConfig.BILLING_CREATE_REEFER.isOn(ContextHelper.getThreadUserContext())) {
      return 0;
    }
    return createChargeIfMissing(inUfv, ChargeableUnitEventTypeEnum.REEFER) ? 1 : 0;
  }

  /** Answers 1 when a line storage event was created for the visit, else 0. */
  public static int createLineStorageChargeIfMissing(UnitFacilityVisit inUfv) {
    if (!validateLineStorageSetting(inUfv.getUfvUnit().getUnitEqRole())) {
      return 0;
    }
    return createChargeIfMissing(inUfv, ChargeableUnitEventTypeEnum.LINE_STORAGE) ? 1 : 0;
  }

  private static boolean createChargeIfMissing(UnitFacilityVisit inUfv, ChargeableUnitEventTypeEnum inType) {
    // Any existing record of this type for the visit, whatever its status, blocks creation, so
    // repeated calls create at most one.
    if (findExistingChargeableUnitStorageEvent(inUfv.getUfvFacility(), inUfv, inType) != null) {
      return false;
    }
    ChargeableUnitEvent cue = newCue(inUfv, inUfv.getUfvUnit(), inType.getKey());
    cue.setBexuEventStartTime(inUfv.getUfvTimeIn());
    // The end time is the visit's time out, so it stays null while that is null, until
    // updateStorageEventEndTime fills it.
    cue.setBexuEventEndTime(inUfv.getUfvTimeOut());
    return true;
  }

  /** Deletes the visit's storage, reefer and line storage events that billing has not taken yet: they start at its time in. */
  public static void deleteStorageCharges(UnitFacilityVisit inUfv) {
    for (ChargeableUnitEventTypeEnum type : new ChargeableUnitEventTypeEnum[]{ChargeableUnitEventTypeEnum.STORAGE,
        ChargeableUnitEventTypeEnum.REEFER, ChargeableUnitEventTypeEnum.LINE_STORAGE}) {
      ChargeableUnitEvent cue = findExistingChargeableUnitStorageEvent(inUfv.getUfvFacility(), inUfv, type);
      // Only the latest record of each type is examined; a closed one is kept, and older records
      // of the same type are not looked at.
      if (cue != null && isOpen(cue)) {
        HibernateApi.getInstance().delete(cue);
      }
    }
  }

  /** Storage is created for the equipment roles the setting lists. */
  public static boolean validateStorageSetting(EqUnitRoleEnum inRole) {
    // The role's key must be one of the values the setting holds for the current user context.
    return inRole != null && InventoryConfig.BILLING_CREATE_STORAGE.isSetTo(inRole.getKey(), ContextHelper.getThreadUserContext());
  }

  /** Line storage is created for the equipment roles the setting lists. */
  public static boolean validateLineStorageSetting(EqUnitRoleEnum inRole) {
    return inRole != null && InventoryConfig.BILLING_CREATE_LINE_STORAGE.isSetTo(inRole.getKey(), ContextHelper.getThreadUserContext());
  }

  public static void updateStorageRuleStartDay(ChargeableUnitEvent inCue, UnitFacilityVisit inUfv) {
    // Runs the storage calculation for the visit with the STORAGE rule and stores its calculation
    // start time as the record's rule start day.
    UnitStorageCalculation usc = UnitStorageCalculation.calculateStorage(inUfv, null, null, null, null, UnitStorageCalculationRule.STORAGE);
    inCue.setBexuRuleStartDay(usc.getCalculationStartTime());
  }

  /** Closes the open storage event of the type at the visit's time out (now when it has none). */
  public static void updateStorageEventEndTime(UnitFacilityVisit inUfv, ChargeableUnitEventTypeEnum inType) {
    ChargeableUnitEvent cue = findExistingChargeableUnitStorageEvent(inUfv.getUfvFacility(), inUfv, inType);
    if (cue != null) {
      // With no time out, the end time becomes the current time while the copied visit time out
      // stays null. A later call after the visit gets a time out moves both fields to that value.
      cue.setBexuEventEndTime(inUfv.getUfvTimeOut() != null ? inUfv.getUfvTimeOut() : new Date());
      cue.setBexuUfvTimeOut(inUfv.getUfvTimeOut());
    }
  }

  public static void updatePaidThruDayByPrimaryGkey(Long inCueGkey, Date inPaidThruDay) {
    // An unknown gkey that hydrates to null is ignored.
    ChargeableUnitEvent cue = ChargeableUnitEvent.hydrate(inCueGkey);
    if (cue != null) {
      cue.setBexuPaidThruDay(inPaidThruDay);
    }
  }

  /** A renumbered unit's events take its new id. */
  public static void updateChargeableUnitEvent(String inNewEqId, Long inUnitGkey) {
    // Every record of the unit gets the new id, whatever its status or visit.
    for (ChargeableUnitEvent cue : find(cueQuery().addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UNIT_GKEY, inUnitGkey)))) {
      cue.setBexuEqId(inNewEqId);
    }
  }

  public static void setUserFlexFieldValues(UnitFacilityVisit inUfv, Map<String, String> inFlexFields, ChargeableUnitEvent inCue) {
    // Each key names a field of the record and each value a field of the visit. An entry "A" to
    // "B" copies the visit's field B into the record's field A, overwriting what A held.
    for (Map.Entry<String, String> entry : inFlexFields.entrySet()) {
      inCue.setFieldValue(MetafieldIdFactory.valueOf(entry.getKey()), inUfv.getFieldValue(MetafieldIdFactory.valueOf(entry.getValue())));
    }
  }

  public static ChargeableUnitEvent findExistingChargeableUnitStorageEvent(Facility inFacility, UnitFacilityVisit inUfv,
                                                                           ChargeableUnitEventTypeEnum inType) {
    List<ChargeableUnitEvent> cues = find(cueQuery()
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfv.getUfvGkey()))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, inType.getKey()))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, inFacility)));
    // The latest match, or null; only the visit, type and facility are filtered, not the status.
    return cues.isEmpty() ? null : cues.get(cues.size() - 1);
  }

  public static ChargeableUnitEvent findExistingChargeableUnitReeferEvent(Facility inFacility, Equipment inEq, ChargeableUnitEventTypeEnum inType,
                                                                          Unit inUnit) {
    // Matches on unit gkey and equipment id instead of a visit, so records from any visit of that
    // unit qualify.
    List<ChargeableUnitEvent> cues = find(cueQuery()
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UNIT_GKEY, inUnit.getUnitGkey()))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EQ_ID, inEq.getEqIdFull()))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_EVENT_TYPE, inType.getKey()))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_FACILITY, inFacility)));
    return cues.isEmpty() ? null : cues.get(cues.size() - 1);
  }

  public static List<ChargeableUnitEvent> findExistingEventsByUfv(UnitFacilityVisit inUfv) {
    // All records of the visit, of every type and status.
    return getExtractedRecordListByUnitFacilityGkey(inUfv.getUfvGkey());
  }

  public static List<ChargeableUnitEvent> getExtractedRecordListByUnitFacilityGkey(Long inUfvGkey) {
    return find(cueQuery().addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey)));
  }

  /** The latest event of the visit made from the source (e.g. a guarantee), or null. */
  public static ChargeableUnitEvent findByUfvGkeyAndSourceGkey(Long inUfvGkey, Long inSourceGkey) {
    List<ChargeableUnitEvent> cues = find(cueQuery()
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey))
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_SOURCE_GKEY, inSourceGkey)));
    // The last row counts as the latest; null when none match.
    return cues.isEmpty() ? null : cues.get(cues.size() - 1);
  }

  /**
   * Delegates unchanged, so it shares the same choice of which record is latest.
   */
  public static ChargeableUnitEvent findLatestByUfvGkeyAndSourceGkey(Long inUfvGkey, Long inSourceGkey) {
    return findByUfvGkeyAndSourceGkey(inUfvGkey, inSourceGkey);
  }

  public static List<ChargeableUnitEvent> findByUfvGkeyAndSourceGkeyNotNull(Long inUfvGkey) {
    // Records of the visit that were made from some source, such as billable and pre-pay events,
    // unlike the IfMissing records, which have no source.
    return find(cueQuery()
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey))
        .addDqPredicate(PredicateFactory.isNotNull(ArgoExtractField.BEXU_SOURCE_GKEY)));
  }

  public static List<ChargeableUnitEvent> findChargeableEventsForUfvAndStatuses(Long inUfvGkey, String[] inStatuses) {
    // The array is copied into a list for the in predicate; an empty array gives an in over no
    // values.
    List<String> statuses = new ArrayList<String>();
    for (String s : inStatuses) {
      statuses.add(s);
    }
    return find(cueQuery()
        .addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UFV_GKEY, inUfvGkey))
        .addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_STATUS, statuses)));
  }

  /** The event type, status and last draft invoice of the events extracted from those events. */
  public static QueryResult findChargeableEventsStatusesForUfv(Collection<Serializable> inEventGkeys) {
    // Selects only three columns and filters only on source gkey, with no visit filter, so the
    // rows cover every record made from those events.
    DomainQuery dq = cueQuery()
        .addDqField(ArgoExtractField.BEXU_EVENT_TYPE).addDqField(ArgoExtractField.BEXU_STATUS).addDqField(ArgoExtractField.BEXU_LAST_DRAFT_INV_NBR)
        .addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_SOURCE_GKEY, inEventGkeys));
    return HibernateApi.getInstance().findValuesByDomainQuery(dq);
  }

  /** The visits in the yard now. */
  public static List<UnitFacilityVisit> getAllUfvInYard() {
    // Visits whose transit state is S40_YARD.
    return HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("UnitFacilityVisit")
        .addDqPredicate(PredicateFactory.eq(MetafieldIdFactory.valueOf("ufvTransitState"), UfvTransitStateEnum.S40_YARD)));
  }

  /** Deletes the events extracted from those events that billing has not taken yet. */
  public static void deleteExtractedEvents(Collection inEventGkeys) {
    // Records from those source events that are no longer open are kept.
    for (ChargeableUnitEvent cue : find(cueQuery().addDqPredicate(PredicateFactory.in(ArgoExtractField.BEXU_SOURCE_GKEY, inEventGkeys)))) {
      if (isOpen(cue)) {
        HibernateApi.getInstance().delete(cue);
      }
    }
  }

  /** Deletes the open events extracted for the unit (or visit) of that key. */
  public static void deleteRecordByUnitGkey(Serializable inGkey) {
    // The key is matched against the unit gkey field only; open records are deleted and the others
    // are kept.
    for (ChargeableUnitEvent cue : find(cueQuery().addDqPredicate(PredicateFactory.eq(ArgoExtractField.BEXU_UNIT_GKEY, inGkey)))) {
      if (isOpen(cue)) {
        HibernateApi.getInstance().delete(cue);
      }
    }
  }

  /**
   * A null status never equals a listed value, so a record with no status counts as not open and
   * is never deleted.
   */
  private static boolean isOpen(ChargeableUnitEvent inCue) {
    for (String s : OPEN_STATUSES) {
      if (s.equals(inCue.getBexuStatus())) {
        return true;
      }
    }
    return false;
  }
}
