/*
 * Works out how many storage, power or line-storage days a unit facility visit is charged and how
 * many are still owed. The static calculateStorage builds an instance, runs the configured storage
 * calculation extensions before and after the figures are computed, and returns the instance,
 * whose getters expose the result. The calculation maps the visit through the line operator's
 * rules to a storage rule and takes the chargeable period from that rule's start and end events.
 * It reads exempt and gratis events from the rule's calendar, then derives the total, free, paid
 * and owed days and the calendar matches for the charged stretches. Power rules charged by hour or
 * 24-hour day count elapsed time instead of calendar days, which changes what each counting helper
 * returns. All state sits in instance fields that calculate fills in a fixed order, so helpers
 * such as countDays rely on _rule, _powerChargeBy and the event lists being set first.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoCalendarField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.calendar.ArgoCalendarEvent;
import com.talbero.argo.business.calendar.ArgoCalendarEventType;
import com.talbero.argo.business.calendar.ArgoCalendarMatch;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.EntityMappingPredicate;
import com.talbero.argo.business.model.VisitDetails;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.extension.handlers.ArgoExtensionContext;
import com.talbero.argo.extension.handlers.ArgoExtensionResponse;
import com.talbero.extension.business.Extension;
import com.talbero.extension.handler.ExtensionResponseStatus;
import com.talbero.framework.ExtensionField;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.AppCalendarIntervalEnum;
import com.talbero.framework.metafields.IMapper;
import com.talbero.framework.metafields.MetafieldIdFactory;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.persistence.HibernatingEntity;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.FieldValue;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.StorageStartEndDayRuleTypeEnum;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.inventory.extension.handlers.IStorageCalculationExtensionHandler;
import com.talbero.inventory.extension.handlers.IStorageRuleExtensionHandler;
import com.talbero.inventory.extension.handlers.StorageRuleExtensionResponse;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The storage (STORAGE), power (POWER) or line storage (LINE_STORAGE) days of a unit facility
 * visit: the rule the line operator's rules map the visit to, with its free days, the chargeable
 * period from the rule's start event to its end event (or to the proposed paid-thru day), and the
 * days paid and owed.
 */
public class UnitStorageCalculation {

  /**
   * Method name each storage calculation extension is invoked with before calculate resolves the
   * rule; at that point only the line operator id is filled in on the instance passed to it.
   */
  public static final String BEFORE_UNIT_STORAGE_CALCULATION_METHOD = "beforeUnitStorageCalculation";
  /**
   * Invoked once the figures are final, so an extension sees the days owed and the matches and can
   * store its own values through the flex setters.
   */
  public static final String AFTER_UNIT_STORAGE_CALCULATION_METHOD = "afterUnitStorageCalculation";

  /**
   * A fixed 24-hour length; daysBetween divides by it and rounds, so a 23- or 25-hour day across a
   * clock change still counts as one.
   */
  private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

  /**
   * Null when no rule maps the visit or the mapped key is 0; calculate then stops early, leaving
   * the dates null and every count at 0.
   */
  private StorageRule _rule;
  /**
   * 0 stands for no rule.
   */
  private long _ruleTableKey;
  /**
   * Free days from the mapped rule choice; for a rule charged by time they are taken as whole
   * 24-hour periods from the start.
   */
  private int _freeDaysAllowed;
  private String _lineOperatorId;
  /**
   * The proposed start date if one was given, else the time of the rule's start event; null stops
   * the calculation after the end times are set.
   */
  private Date _calculationStartTime;
  /**
   * The proposed paid-thru day when one was given and there is no configured end or it lies before
   * that end; else the configured end; else the current time.
   */
  private Date _calculationEndTime;
  private Date _configuredEndTime;
  /**
   * The visit's manually set last free day when present, else the one computed by lastFreeDay;
   * null when neither applies or there are no free days.
   */
  private Date _lastFreeDay;
  private Date _paidThruDay;
  /**
   * For power rules charged by HOUR these counts are hours, and for DAY_24HOUR they are 24-hour
   * days; otherwise they are calendar days.
   */
  private int _storageDaysTotal;
  private int _daysPaid;
  private int _daysOwed;
  private ScopedBizUnit _guaranteeParty;
  private Date _guaranteeThruDay;
  private ScopedBizUnit _lineGuaranteeParty;
  private Date _lineGuaranteeThruDay;
  private ScopedBizUnit _powerGuaranteeParty;
  private Date _powerGuaranteeThruDay;
  /**
   * Filled only by matchPeriods; getCalendarMatches hands out this same instance.
   */
  private final CalendarMatches _calendarMatches = new CalendarMatches();
  /**
   * Raw lists of ArgoCalendarEvent; they stay empty unless readCounting finds a calendar and the
   * rule includes that kind of event.
   */
  private List _exemptEvents = new ArrayList();
  private List _gratisEvents = new ArrayList();
  /**
   * Set only for POWER charges; HOUR and DAY_24HOUR switch every counter to elapsed time.
   */
  private PowerChargeEnum _powerChargeBy;
  /**
   * Filled in calculate before the first extension run; the after run in calculateStorage reuses
   * it, so calculate must come first.
   */
  private Set<String> _calculationExtensions;
  private Double _ufvFlexStorageDouble01;
  private Double _ufvFlexStorageDouble02;
  private Double _ufvFlexStorageDouble03;
  private String _ufvFlexStorageString01;
  private String _ufvFlexStorageString02;
  private String _ufvFlexStorageString03;

  /**
   * The periods charged after the free and paid days (ArgoCalendarMatch): by calendar day with the rule's calendar, the
   * chargeable days (no event type) and the gratis days (by event); by hour or 24-hour day, the power time.
   */
  public static class CalendarMatches {
    /**
     * In day order: a time-based entry first when there is one, then one entry per run of equally
     * named days.
     */
    private final List _entries = new ArrayList();

    public List getEntries() {
      return _entries;
    }
  }

  /**
   * Same as the seven-argument form, with a guarantee never counted as payment.
   */
  public static UnitStorageCalculation calculateStorage(UnitFacilityVisit inUfv, ArgoCalendarEventType[] inExemptTypes,
                                                        ArgoCalendarEventType[] inGratisTypes, Date inProposedPaidThruDay,
                                                        Date inProposedStartDate, String inChargeFor) {
    return calculateStorage(inUfv, inExemptTypes, inGratisTypes, inProposedPaidThruDay, inProposedStartDate, inChargeFor, false);
  }

  /**
   * The extensions found by calculate run again with AFTER_UNIT_STORAGE_CALCULATION_METHOD on the
   * finished figures; a failed extension throws BizFailure and no result is returned.
   */
  public static UnitStorageCalculation calculateStorage(UnitFacilityVisit inUfv, ArgoCalendarEventType[] inExemptTypes,
                                                        ArgoCalendarEventType[] inGratisTypes, Date inProposedPaidThruDay,
                                                        Date inProposedStartDate, String inChargeFor, boolean inIsGuaranteeChargeable) {
    UnitStorageCalculation usc = new UnitStorageCalculation();
    usc.calculate(inUfv, inExemptTypes, inGratisTypes, inProposedPaidThruDay, inProposedStartDate, inChargeFor, inIsGuaranteeChargeable);
    usc.runCalculationExtensions(inUfv, AFTER_UNIT_STORAGE_CALCULATION_METHOD);
    return usc;
  }

  private void calculate(UnitFacilityVisit inUfv, ArgoCalendarEventType[] inExemptTypes, ArgoCalendarEventType[] inGratisTypes,
                         Date inProposedPaidThruDay, Date inProposedStartDate, String inChargeFor, boolean inIsGuaranteeChargeable) {
    ScopedBizUnit line = inUfv.getUfvUnit().getUnitLineOperator();
    _lineOperatorId = line == null ? null : line.getBzuId();
    // Looked up once per calculation, so the before and after runs invoke the same extensions.
    _calculationExtensions = findCalculationExtensions();
    runCalculationExtensions(inUfv, BEFORE_UNIT_STORAGE_CALCULATION_METHOD);
    // A rule choice with key 0 leaves _rule null below, though its free days are still copied.
    UnitStorageCalculationRule ruleChoice = determineApplicableRule(inUfv, inChargeFor);
    _freeDaysAllowed = ruleChoice.getFreeDays();
    _ruleTableKey = ruleChoice.getStorageRuleTableKey() == null ? 0L : ruleChoice.getStorageRuleTableKey().longValue();
    // Only a positive key is looked up; a key of 0 means no rule.
    _rule = _ruleTableKey > 0 ? (StorageRule) HibernateApi.getInstance().get(StorageRule.class, Long.valueOf(_ruleTableKey)) : null;

    // The guarantee parties and days are copied for every charge type, even when no rule applies,
    // so the getters report them in every case.
    _guaranteeParty = inUfv.getUfvGuaranteeParty();
    _guaranteeThruDay = inUfv.getUfvGuaranteeThruDay();
    _lineGuaranteeParty = inUfv.getUfvLineGuaranteeParty();
    _lineGuaranteeThruDay = inUfv.getUfvLineGuaranteeThruDay();
    _powerGuaranteeParty = inUfv.getUfvPowerGuaranteeParty();
    _powerGuaranteeThruDay = inUfv.getUfvPowerGuaranteeThruDay();
    Date manualLastFreeDay;
    Date guaranteeThruDay;
    // The charge type picks which of the visit's paid-thru day, manual last free day and guarantee
    // day apply; any value other than POWER or LINE_STORAGE is treated as storage.
    if (UnitStorageCalculationRule.POWER.equals(inChargeFor)) {
      _paidThruDay = inUfv.getUfvPowerPaidThruDay();
      manualLastFreeDay = inUfv.getUfvPowerLastFreeDay();
      guaranteeThruDay = _powerGuaranteeThruDay;
    } else if (UnitStorageCalculationRule.LINE_STORAGE.equals(inChargeFor)) {
      _paidThruDay = inUfv.getUfvLinePaidThruDay();
      manualLastFreeDay = inUfv.getUfvLineLastFreeDay();
      guaranteeThruDay = _lineGuaranteeThruDay;
    } else {
      _paidThruDay = inUfv.getUfvPaidThruDay();
      manualLastFreeDay = inUfv.getUfvLastFreeDay();
      guaranteeThruDay = _guaranteeThruDay;
    }
    // Without a rule the paid-thru day and guarantees are still set, but the dates and counts are
    // not.
    if (_rule == null) {
      return;
    }
    // The start is read with inStart true, so carrier-based days come from the inbound visit; the
    // end below reads the outbound visit.
    _calculationStartTime = inProposedStartDate != null ? inProposedStartDate : eventTime(inUfv, _rule.getSruleStartDay(), true);
    _configuredEndTime = eventTime(inUfv, _rule.getSruleEndDay(), false);
    // a proposed paid-thru day past the configured end (e.g. the departure) does not add days
    _calculationEndTime = inProposedPaidThruDay != null && (_configuredEndTime == null || inProposedPaidThruDay.before(_configuredEndTime))
        ? inProposedPaidThruDay : _configuredEndTime != null ? _configuredEndTime : new Date();
    // With no start time the end times stay set, but the counts remain 0 and no calendar matches
    // are built.
    if (_calculationStartTime == null) {
      return;
    }
    // Must run before any counting: it sets _powerChargeBy and the exempt and gratis lists that
    // countDays, lastFreeDay and chargeDays read.
    readCounting(inUfv, inChargeFor, inExemptTypes, inGratisTypes);
    // For calendar days with the start and end days included and no gratis events, a start on day
    // 1 and an end on day 10 give 10.
    _storageDaysTotal = countDays(_calculationStartTime, _calculationEndTime);
    // A manual last free day overrides the rule; otherwise no free days means no last free day.
    // With 3 free days and the start day included, the last free day is day 3.
    _lastFreeDay = manualLastFreeDay != null ? manualLastFreeDay : _freeDaysAllowed > 0 ? lastFreeDay(_calculationStartTime) : null;
    Date paidThru = _paidThruDay;
    // When guarantees count, a guarantee day later than the paid-thru day, or standing in for a
    // missing one, is treated as paid up to it; _paidThruDay itself keeps the visit's value.
    if (inIsGuaranteeChargeable && guaranteeThruDay != null && (paidThru == null || guaranteeThruDay.after(paidThru))) {
      paidThru = guaranteeThruDay;
    }
    // Counted from the start and capped at the total: paid thru day 5 gives 5 of the 10 days; a
    // paid-thru day before the start gives 0.
    _daysPaid = paidThru == null || paidThru.before(_calculationStartTime) ? 0 : Math.min(_storageDaysTotal, countDays(_calculationStartTime, paidThru));
    // Free days run from the start to the last free day, manual or computed; calendar rules skip
    // the start day when it is excluded, and a manual day before the start gives 0. Day 1 to day 3
    // gives 3.
    int freeDays = manualLastFreeDay != null ? (manualLastFreeDay.before(_calculationStartTime) ? 0 : isChargedByTime()
        ? countDays(_calculationStartTime, manualLastFreeDay) : chargeDays(firstDay(_calculationStartTime), manualLastFreeDay))
        : _lastFreeDay == null ? 0 : isChargedByTime() ? countDays(_calculationStartTime, _lastFreeDay) : chargeDays(firstDay(_calculationStartTime), _lastFreeDay);
    // No charge while the total stays within the free days. Past them, a rule that charges free
    // time when exceeded charges every day, otherwise only the days after the free ones: with 10
    // days and 3 free, 10 or 7.
    int chargeable = _storageDaysTotal <= freeDays ? 0 : isFreeTimeChgedIfExceeded() ? _storageDaysTotal : _storageDaysTotal - freeDays;
    // A null chargedAfter makes matchPeriods match from the start, so charged free time is listed
    // too.
    Date chargedAfter = isFreeTimeChgedIfExceeded() && chargeable > 0 ? null : _lastFreeDay;
    // Matching begins after the later of the paid-thru day and chargedAfter; a non-null paid-thru
    // day wins when chargedAfter is null.
    matchPeriods(paidThru != null && (chargedAfter == null || paidThru.after(chargedAfter)) ? paidThru : chargedAfter);
    // the days paid count from the start, so they include the free days that are not charged
    int chargeablePaid = isFreeTimeChgedIfExceeded() ? _daysPaid : Math.max(0, _daysPaid - freeDays);
    // Continuing the example, 5 days paid less 3 free leaves 2 chargeable paid days, so 7 - 2 = 5
    // are owed; with free time charged, 10 - 5 = 5.
    _daysOwed = Math.max(0, chargeable - chargeablePaid);
  }

  /** Maps the visit through the line operator's rules for the charge; no rule maps to none (key 0). */
  private static UnitStorageCalculationRule determineApplicableRule(UnitFacilityVisit inUfv, String inChargeFor) {
    // A null line operator, a predicate that is not an IMapper, or a mapping with no field values
    // all fall through to the empty rule.
    LineOperator lineOp = LineOperator.resolveLineOprFromScopedBizUnit(inUfv.getUfvUnit().getUnitLineOperator());
    if (lineOp != null) {
      // POWER uses the power rules, LINE_STORAGE the line demurrage rules, and anything else the
      // demurrage rules.
      EntityMappingPredicate predicate = UnitStorageCalculationRule.POWER.equals(inChargeFor) ? lineOp.getLineopPowerRules()
          : UnitStorageCalculationRule.LINE_STORAGE.equals(inChargeFor) ? lineOp.getLineopLineDemurrageRules() : lineOp.getLineopDemurrageRules();
      if (predicate instanceof IMapper) {
        FieldValue[] fieldValues = ((IMapper) predicate).mapEntity(inUfv);
        if (fieldValues != null) {
          return new UnitStorageCalculationRule(fieldValues, inChargeFor);
        }
      }
    }
    return new UnitStorageCalculationRule(0, Long.valueOf(0));
  }

  /**
   * The time of the rule's start or end event for the visit; without a rule day, the time in or out. Carrier times are
   * the inbound visit's for a start, the outbound's for an end (and for the outbound work start); TIME_LABOR_ON_BOARD
   * has no time.
   */
  private Date eventTime(UnitFacilityVisit inUfv, String inDayRule, boolean inStart) {
    // A null or unknown day rule yields no enum, and then the plain time in or out is used.
    StorageStartEndDayRuleTypeEnum type = inDayRule == null ? null : StorageStartEndDayRuleTypeEnum.getEnum(inDayRule);
    if (type == null) {
      return inStart ? inUfv.getUfvTimeIn() : inUfv.getUfvTimeOut();
    } else if (type == StorageStartEndDayRuleTypeEnum.YARD_IN || type == StorageStartEndDayRuleTypeEnum.COMPLEX_IN) {
      return inUfv.getUfvTimeIn();
    } else if (type == StorageStartEndDayRuleTypeEnum.YARD_OUT || type == StorageStartEndDayRuleTypeEnum.COMPLEX_OUT) {
      return inUfv.getUfvTimeOut();
    } else if (type == StorageStartEndDayRuleTypeEnum.TIME_OF_LOADING) {
      return inUfv.getUfvTimeOfLoading();
    } else if (type.getKey().startsWith("UFV_FLEX_DATE")) {
      // The rest of the key after UFV_FLEX_DATE names the visit's flex date field, so a key ending
      // in 01 reads ufvFlexDate01.
      return (Date) HibernatingEntity.readField(inUfv, MetafieldIdFactory.valueOf("ufvFlexDate" + type.getKey().substring("UFV_FLEX_DATE".length())));
    } else if (type == StorageStartEndDayRuleTypeEnum.POWER_CONNECT) {
      // The unit's most recent power connect event, whenever it happened.
      Event connect = ((EventManager) Roastery.getBean("eventManager")).getMostRecentEventByType(
          EventType.resolveIEventType(EventEnum.UNIT_POWER_CONNECT), inUfv.getUfvUnit());
      return connect == null ? null : connect.getEventTime();
    } else if (type == StorageStartEndDayRuleTypeEnum.POWER_DISCONNECT) {
      // a unit still on power is disconnected when it leaves (loaded or out), not at an earlier disconnect
      return !Boolean.TRUE.equals(inUfv.getUfvUnit().getUnitIsPowered()) ? UnitUtils.getLastReeferDisconnectTime(inUfv.getUfvUnit())
          : inUfv.getUfvTimeOfLoading() != null ? inUfv.getUfvTimeOfLoading() : inUfv.getUfvTimeOut();
    } else if (type == StorageStartEndDayRuleTypeEnum.CUSTOM) {
      // Reads _rule, which calculate has already checked is set before asking for any event time.
      return customDay(inUfv, inStart);
    }
    CarrierVisit cv = inStart && type != StorageStartEndDayRuleTypeEnum.OB_CARRIER_WORK_START ? inUfv.getUfvActualIbCv() : inUfv.getUfvActualObCv();
    VisitDetails cvd = cv == null ? null : cv.getCvCvd();
    // ATA and ATD come from the carrier visit itself and need no details; every other carrier type
    // needs visit details or yields null.
    if (type == StorageStartEndDayRuleTypeEnum.ATA || type == StorageStartEndDayRuleTypeEnum.ATD) {
      return cv == null ? null : type == StorageStartEndDayRuleTypeEnum.ATA ? cv.getCvATA() : cv.getCvATD();
    } else if (cvd == null) {
      return null;
    } else if (type == StorageStartEndDayRuleTypeEnum.ETA) {
      return cvd.getCvdETA();
    } else if (type == StorageStartEndDayRuleTypeEnum.FAD) {
      return cvd.getCvdTimeFirstAvailability();
    } else if (type == StorageStartEndDayRuleTypeEnum.FFD) {
      return cvd.getCvdTimeFirstFreeDay();
    } else if (type == StorageStartEndDayRuleTypeEnum.DIS_DONE) {
      return cvd.getCvdTimeDischargeComplete();
    } else if (type == StorageStartEndDayRuleTypeEnum.START_WORK || type == StorageStartEndDayRuleTypeEnum.OB_CARRIER_WORK_START) {
      return cvd.getCarrierStartWorkTime();
    } else if (type == StorageStartEndDayRuleTypeEnum.END_WORK) {
      return cvd.getCarrierEndWorkTime();
    }
    // Any type not handled above has no time.
    return null;
  }

  /** The start or end date the rule's CUSTOM day extension answers for the visit; none without an extension. */
  private Date customDay(UnitFacilityVisit inUfv, boolean inStart) {
    Extension extension = inStart ? _rule.getSruleStartDayExtension() : _rule.getSruleEndDayExtension();
    if (extension == null) {
      return null;
    }
    // The extension gets the visit's times plus the name of the extension field it was chosen
    // through.
    FieldChanges fieldChanges = visitChanges(inUfv);
    fieldChanges.setFieldChange(inStart ? InventoryField.SRULE_START_DAY_EXTENSION : InventoryField.SRULE_END_DAY_EXTENSION, extension.getExtName());
    ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(ContextHelper.getThreadUserContext(),
        extension.getExtName(), inStart ? "calculateStorageStartDate" : "calculateStorageEndDate");
    extensionContext.setParameter("EFieldChanges", fieldChanges);
    IStorageRuleExtensionHandler handler = (IStorageRuleExtensionHandler) Roastery.getBean("storageRuleExtensionInterceptionHandler");
    // The response can carry both dates; only the one matching inStart is read.
    StorageRuleExtensionResponse response = handler.invoke(extensionContext);
    return inStart ? response.getCustomizedStartDate() : response.getCustomizedEndDate();
  }

  /** The names of the storage calculation extensions (STORAGE_CALCULATION), each once. */
  private static Set<String> findCalculationExtensions() {
    // Keeps the order the query returns, so extensions run in that order.
    Set<String> names = new LinkedHashSet<String>();
    for (Object extension : HibernateApi.getInstance().findEntitiesByDomainQuery(QueryUtils.createDomainQuery("Extension")
        .addDqPredicate(PredicateFactory.eq(ExtensionField.EXT_TYPE, InventoryExtensionTypes.STORAGE_CALCULATION.getTypeId())))) {
      names.add(((Extension) extension).getExtName());
    }
    return names;
  }

  /** Runs the storage calculation extensions found at the start of the calculation, as the user's scope sees them, before or after it. */
  private void runCalculationExtensions(UnitFacilityVisit inUfv, String inMethod) {
    // Each extension gets this instance, through which it can read or set values, along with a
    // fresh set of the visit's times.
    for (String name : _calculationExtensions) {
      ArgoExtensionContext extensionContext = ArgoExtensionContext.createExtensionContext(ContextHelper.getThreadUserContext(), name, inMethod);
      extensionContext.setParameter("UnitStorageCalculation", this);
      extensionContext.setParameter("UnitFacilityVisit", inUfv);
      extensionContext.setParameter("EFieldChanges", visitChanges(inUfv));
      ArgoExtensionResponse response = ((IStorageCalculationExtensionHandler) Roastery.getBean("storageCalculationExtensionInterceptionHandler")).invoke(extensionContext);
      // The first failure stops the remaining extensions and the calculation by throwing
      // BizFailure.
      if (response.hasStatus(ExtensionResponseStatus.FAILED)) {
        throw BizFailure.create("storage calculation extension " + name + " failed in " + inMethod);
      }
    }
  }

  /** The visit's times the calculation reads, as an extension is handed them. */
  private static FieldChanges visitChanges(UnitFacilityVisit inUfv) {
    // A new FieldChanges on each call, so what one extension changes in it is not seen by the
    // next.
    FieldChanges fieldChanges = new FieldChanges();
    fieldChanges.setFieldChange(InventoryField.UFV_TIME_IN, inUfv.getUfvTimeIn());
    fieldChanges.setFieldChange(InventoryField.UFV_TIME_OUT, inUfv.getUfvTimeOut());
    fieldChanges.setFieldChange(UnitField.UFV_TIME_OF_LOADING, inUfv.getUfvTimeOfLoading());
    return fieldChanges;
  }

  /**
   * How the rule counts: a power rule by its charge (hour, 24-hour day, or calendar day); by calendar day, the exempt and
   * gratis events of its calendar (or of the charge's default calendar) at the visit's facility, of the types the rule includes.
   */
  private void readCounting(UnitFacilityVisit inUfv, String inChargeFor, ArgoCalendarEventType[] inExemptTypes,
                            ArgoCalendarEventType[] inGratisTypes) {
    // Only POWER charges read the rule's charge-by; any other charge counts calendar days.
    _powerChargeBy = UnitStorageCalculationRule.POWER.equals(inChargeFor) ? _rule.getSrulePowerChargeBy() : null;
    // Time-based counting uses no calendar. Otherwise the rule's calendar is used, or the default
    // POWER or STORAGE calendar; when that is absent, both event lists stay empty.
    ArgoCalendar calendar = isChargedByTime() ? null : _rule.getSruleCalendar() != null ? _rule.getSruleCalendar()
        : ArgoCalendar.findDefaultCalendar(UnitStorageCalculationRule.POWER.equals(inChargeFor) ? CalendarTypeEnum.POWER : CalendarTypeEnum.STORAGE);
    if (calendar != null) {
      // The caller's types are passed only when the rule includes free days or gratis; null types
      // give an empty list without a query.
      _exemptEvents = calendarEvents(inUfv, calendar, Boolean.TRUE.equals(_rule.getSruleIsFreedaysIncluded()) ? inExemptTypes : null);
      _gratisEvents = calendarEvents(inUfv, calendar, Boolean.TRUE.equals(_rule.getSruleIsGratisIncluded()) ? inGratisTypes : null);
    }
  }

  private static List calendarEvents(UnitFacilityVisit inUfv, ArgoCalendar inCalendar, ArgoCalendarEventType[] inTypes) {
    if (inTypes == null) {
      return new ArrayList();
    }
    // Events of the given types in the calendar that are either for no facility or for the visit's
    // facility.
    DomainQuery dq = QueryUtils.createDomainQuery("ArgoCalendarEvent")
        .addDqPredicate(PredicateFactory.eq(ArgoCalendarField.ARGOCALEVT_CALENDAR, inCalendar))
        .addDqPredicate(PredicateFactory.in(ArgoCalendarField.ARGOCALEVT_EVENT_TYPE, Arrays.asList(inTypes)))
        .addDqPredicate(PredicateFactory.disjunction().add(PredicateFactory.isNull(ArgoCalendarField.ARGOCALEVT_FACILITY))
            .add(PredicateFactory.eq(ArgoCalendarField.ARGOCALEVT_FACILITY, inUfv.getUfvFacility())));
    return HibernateApi.getInstance().findEntitiesByDomainQuery(dq);
  }

  /** The event that falls on the day: on its start day, or when weekly a whole number of weeks after it, up to its recurrence end. */
  private static ArgoCalendarEvent eventOn(Date inDay, List inEvents) {
    // The first match in list order wins.
    for (Object o : inEvents) {
      ArgoCalendarEvent event = (ArgoCalendarEvent) o;
      int days = daysBetween(event.getArgocalevtOccurrDateStart(), inDay);
      // A weekly event starting on day 1 matches days 8, 15 and so on while the day is not past
      // its recurrence end; any other event matches only its start day.
      if (days == 0 || days > 0 && days % 7 == 0 && AppCalendarIntervalEnum.WEEKLY.equals(event.getArgocalevtInterval())
          && (event.getArgocalevtRecurrDateEnd() == null || daysBetween(inDay, event.getArgocalevtRecurrDateEnd()) >= 0)) {
        return event;
      }
    }
    return null;
  }

  /** Exempt days do not use up free days: the last free day moves on by each exempt day up to it. */
  private Date lastFreeDay(Date inStart) {
    // By time, the free days are whole 24-hour periods: 2 free days end at the start's hour two
    // days later.
    if (isChargedByTime()) {
      return new Date(inStart.getTime() + _freeDaysAllowed * DAY_MILLIS);
    }
    // Counting the start day uses one free day: 3 free days from day 1 end on day 3 when the start
    // day is included, and on day 4 when it is not.
    Date lastFreeDay = addDays(inStart, _freeDaysAllowed - (isStartDayIncluded() ? 1 : 0));
    // The bound is re-read on each pass, so an exempt day reached only after an extension moves it
    // on again. With day 2 exempt, the last free day goes from day 3 to day 4.
    for (Date day = firstDay(inStart); daysBetween(day, lastFreeDay) >= 0; day = addDays(day, 1)) {
      if (eventOn(day, _exemptEvents) != null) {
        lastFreeDay = addDays(lastFreeDay, 1);
      }
    }
    return lastFreeDay;
  }

  /** The calendar days from the start to the end day, each counted when the rule includes it and it is no gratis day; by hour or 24-hour day, the power time. */
  private int countDays(Date inStart, Date inEnd) {
    // The end day is dropped when the rule excludes it, and the start day likewise through
    // firstDay.
    return isChargedByTime() ? countPowerTime(inStart, inEnd) : chargeDays(firstDay(inStart), isEndDayIncluded() ? inEnd : addDays(inEnd, -1));
  }

  /** The days from the first to the last day, both counted, but the gratis days. */
  private int chargeDays(Date inFirst, Date inLast) {
    int gratisDays = 0;
    // The loop is skipped when there are no gratis events.
    for (Date day = inFirst; !_gratisEvents.isEmpty() && daysBetween(day, inLast) >= 0; day = addDays(day, 1)) {
      if (eventOn(day, _gratisEvents) != null) {
        gratisDays++;
      }
    }
    // Inclusive count: day 1 to day 1 is 1, and a last day before the first gives 0 rather than a
    // negative number.
    return Math.max(0, daysBetween(inFirst, inLast) + 1 - gratisDays);
  }

  /**
   * The power hours from the start to the end minute: the part hour counts from the rule's round-up minutes, at least its
   * round-up hours and its first tier, past the first tier in whole other tiers; by 24-hour day, the 24 hours begun.
   */
  private int countPowerTime(Date inStart, Date inEnd) {
    // Whole minutes are compared, dropping seconds; an end before the start gives 0.
    long minutes = Math.max(0, inEnd.getTime() / 60000 - inStart.getTime() / 60000);
    long roundUpMinutes = longValue(_rule.getSruleRoundUpMinutes());
    // The part hour counts only when round-up minutes are set: 7 h 40 min with 30 round-up minutes
    // is 8 hours.
    long hours = minutes / 60 + (roundUpMinutes > 0 && minutes % 60 >= roundUpMinutes ? 1 : 0);
    // The minimums apply only when the end is not before the start, so reversed times stay at 0.
    if (inEnd.getTime() / 60000 >= inStart.getTime() / 60000) {
      long firstTier = longValue(_rule.getSrulePowerFirstTierRounding());
      long otherTier = longValue(_rule.getSrulePowerOtherTierRounding());
      hours = Math.max(hours, Math.max(firstTier, longValue(_rule.getSruleRoundUpHours())));
      // Hours past the first tier are rounded up to whole other tiers: 8 hours with a first tier
      // of 4 and another tier of 3 gives 4 + 6 = 10.
      if (otherTier > 0 && hours > firstTier) {
        hours = firstTier + (hours - firstTier + otherTier - 1) / otherTier * otherTier;
      }
    }
    // By 24-hour day, the days begun are counted: 10 hours gives 1 and 25 hours gives 2.
    return (int) (_powerChargeBy == PowerChargeEnum.HOUR ? hours : (hours + 23) / 24);
  }

  /** The days charged after the given day (or from the start) to the end, as calendar matches: runs of chargeable days and of each gratis event. */
  private void matchPeriods(Date inChargedAfter) {
    // A day before the start counts as none, and matching then begins at the start itself.
    Date from = inChargedAfter == null || inChargedAfter.before(_calculationStartTime) ? null : inChargedAfter;
    Date chargedFrom = from == null ? _calculationStartTime : from;
    List entries = _calendarMatches.getEntries();
    // Charged by time, one entry covers the whole charged span, named for the charge-by; nothing
    // is added when the time is paid or free up to the end.
    if (isChargedByTime() && chargedFrom.before(_calculationEndTime)) {
      entries.add(new ArgoCalendarMatch(_powerChargeBy == PowerChargeEnum.HOUR ? WebServiceSupportPea.POWER_CHARGE_BY_HOUR
          : WebServiceSupportPea.POWER_CHARGE_DAY_24HOUR, null, chargedFrom, _calculationEndTime));
    }
    // Time-based rules have no events, so they end here; a calendar rule without exempt or gratis
    // events gets no day entries either.
    if (_exemptEvents.isEmpty() && _gratisEvents.isEmpty()) {
      return;
    }
    Date last = isEndDayIncluded() ? _calculationEndTime : addDays(_calculationEndTime, -1);
    // After a given day, matching starts on the next day; otherwise it starts on the first counted
    // day from the start.
    for (Date day = from == null ? firstDay(_calculationStartTime) : addDays(from, 1); daysBetween(day, last) >= 0; day = addDays(day, 1)) {
      ArgoCalendarEvent gratis = eventOn(day, _gratisEvents);
      String name = gratis == null ? getRuleType() : gratis.getArgocalevtName();
      ArgoCalendarMatch previous = entries.isEmpty() ? null : (ArgoCalendarMatch) entries.get(entries.size() - 1);
      // Consecutive days with the same name are joined by replacing the last entry with one
      // running from its start to this day. Days 4 and 5 chargeable, day 6 gratis and day 7
      // chargeable give three entries.
      boolean joined = previous != null && name.equals(previous.getName());
      if (joined) {
        entries.remove(entries.size() - 1);
      }
      entries.add(new ArgoCalendarMatch(name, gratis == null ? null : gratis.getArgocalevtEventType(), joined ? previous.getStartDate() : day, day));
    }
  }

  private boolean isChargedByTime() {
    // Only HOUR and DAY_24HOUR count elapsed time; calendar-day power and every non-power charge
    // count days.
    return _powerChargeBy == PowerChargeEnum.HOUR || _powerChargeBy == PowerChargeEnum.DAY_24HOUR;
  }

  private Date firstDay(Date inStart) {
    // Keeps the time of day, so only the date moves.
    return isStartDayIncluded() ? inStart : addDays(inStart, 1);
  }

  private static int daysBetween(Date inFrom, Date inTo) {
    // Both days are anchored at noon in the default time zone, so the result is whole days, and
    // negative when the second day is earlier.
    return (int) Math.round((dayStart(inTo) - dayStart(inFrom)) / (double) DAY_MILLIS);
  }

  private static long longValue(Long inValue) {
    // Null rule settings count as 0, which switches that rounding off.
    return inValue == null ? 0 : inValue.longValue();
  }

  private static long dayStart(Date inDate) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(inDate);
    // Noon rather than midnight keeps the rounding in daysBetween well away from half-day
    // boundaries when a clock change shortens or lengthens a day by an hour.
    cal.set(Calendar.HOUR_OF_DAY, 12);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal.getTimeInMillis();
  }

  private static Date addDays(Date inDate, int inDays) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(inDate);
    // Calendar.DATE adds calendar days in the default time zone, keeping the time of day.
    cal.add(Calendar.DATE, inDays);
    return cal.getTime();
  }

  /**
   * True when no rule mapped the visit; every count is then 0.
   */
  public boolean isRuleUndefined() {
    return _rule == null;
  }

  /**
   * True when a rule applied but its start event had no time; also true when no rule applied.
   */
  public boolean isStartDateNull() {
    return _calculationStartTime == null;
  }

  public boolean isStartDayIncluded() {
    // Without a rule, or when the rule leaves the setting unset, the start day counts; only an
    // explicit FALSE excludes it.
    return _rule == null || !Boolean.FALSE.equals(_rule.getSruleIsStartDayIncluded());
  }

  public boolean isEndDayIncluded() {
    return _rule == null || !Boolean.FALSE.equals(_rule.getSruleIsEndDayIncluded());
  }

  public boolean isFreeTimeChgedIfExceeded() {
    // Only an explicit TRUE charges the free days once they are exceeded.
    return _rule != null && Boolean.TRUE.equals(_rule.getSruleIsFreeTimeChgedIfExceeded());
  }

  public String getRuleType() {
    // The rule's id also names the chargeable entries in the calendar matches.
    return _rule == null ? null : _rule.getSruleId();
  }

  public String getRuleStartDayType() {
    return _rule == null ? null : _rule.getSruleStartDay();
  }

  public String getRuleEndDayType() {
    return _rule == null ? null : _rule.getSruleEndDay();
  }

  public String getRuleCalendarId() {
    return _rule == null || _rule.getSruleCalendar() == null ? null : _rule.getSruleCalendar().getArgocalId();
  }

  /**
   * 0 when no rule applied.
   */
  public long getStorageRuleTableKey() {
    return _ruleTableKey;
  }

  public int getFreeDaysAllowed() {
    return _freeDaysAllowed;
  }

  public String getLineOperatorId() {
    return _lineOperatorId;
  }

  public Date getCalculationStartTime() {
    return _calculationStartTime;
  }

  public Date getCalculationEndTime() {
    return _calculationEndTime;
  }

  public Date getConfiguredEndTime() {
    return _configuredEndTime;
  }

  public Date getLastFreeDay() {
    return _lastFreeDay;
  }

  /**
   * The visit's stored paid-thru day for the charge, never raised by a guarantee as the days paid
   * may be.
   */
  public Date getPaidThruDay() {
    return _paidThruDay;
  }

  public int getStorageDaysTotal() {
    return _storageDaysTotal;
  }

  /**
   * May include guaranteed days when guarantees were counted as payment.
   */
  public int getDaysPaid() {
    return _daysPaid;
  }

  public int getDaysOwed() {
    return _daysOwed;
  }

  public ScopedBizUnit getGuaranteeParty() {
    return _guaranteeParty;
  }

  public Date getGuaranteeThruDay() {
    return _guaranteeThruDay;
  }

  public ScopedBizUnit getLineGuaranteeParty() {
    return _lineGuaranteeParty;
  }

  public Date getLineGuaranteeThruDay() {
    return _lineGuaranteeThruDay;
  }

  public ScopedBizUnit getPowerGuaranteeParty() {
    return _powerGuaranteeParty;
  }

  public Date getPowerGuaranteeThruDay() {
    return _powerGuaranteeThruDay;
  }

  /**
   * Returned as held, so changes to its entries show in this result.
   */
  public CalendarMatches getCalendarMatches() {
    return _calendarMatches;
  }

  /* The flex storage values are set by the storage calculation extension. */

  public Double getUfvFlexStorageDouble01() {
    return _ufvFlexStorageDouble01;
  }

  /**
   * The calculation itself never reads the flex values; they are only kept here for the caller.
   */
  public void setUfvFlexStorageDouble01(Double inValue) {
    _ufvFlexStorageDouble01 = inValue;
  }

  public Double getUfvFlexStorageDouble02() {
    return _ufvFlexStorageDouble02;
  }

  public void setUfvFlexStorageDouble02(Double inValue) {
    _ufvFlexStorageDouble02 = inValue;
  }

  public Double getUfvFlexStorageDouble03() {
    return _ufvFlexStorageDouble03;
  }

  public void setUfvFlexStorageDouble03(Double inValue) {
    _ufvFlexStorageDouble03 = inValue;
  }

  public String getUfvFlexStorageString01() {
    return _ufvFlexStorageString01;
  }

  public void setUfvFlexStorageString01(String inValue) {
    _ufvFlexStorageString01 = inValue;
  }

  public String getUfvFlexStorageString02() {
    return _ufvFlexStorageString02;
  }

  public void setUfvFlexStorageString02(String inValue) {
    _ufvFlexStorageString02 = inValue;
  }

  public String getUfvFlexStorageString03() {
    return _ufvFlexStorageString03;
  }

  public void setUfvFlexStorageString03(String inValue) {
    _ufvFlexStorageString03 = inValue;
  }
}
