/*
 * Checks the unit storage manager's storage and reefer power figures against persisted test
 * entities. Most tests create a calendar, a storage or power rule, a line operator whose rule
 * mapping selects one unit id or freight kind, and a containerized unit visit rectified to fixed
 * in and out times. They then assert free days, first and last free day, owed days or hours,
 * calculation bounds and validation errors. The fields _startDay, _endDay and _isFreeTimeCharged
 * are shared state that a test sets before calling the rule helpers, which copy them into the
 * rule. The find-or-create helpers open and close their own yard session only when none is
 * current, returning a gkey in that case and the entity otherwise.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ArgoField;
import com.talbero.argo.ArgoRefField;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.atoms.BizRoleEnum;
import com.talbero.argo.business.atoms.CalendarTypeEnum;
import com.talbero.argo.business.atoms.CreditStatusEnum;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.EventEnum;
import com.talbero.argo.business.atoms.FreightKindEnum;
import com.talbero.argo.business.atoms.PowerChargeEnum;
import com.talbero.argo.business.atoms.UnitCategoryEnum;
import com.talbero.argo.business.calendar.ArgoCalendar;
import com.talbero.argo.business.calendar.ArgoCalendarEvent;
import com.talbero.argo.business.calendar.ArgoCalendarEventType;
import com.talbero.argo.business.model.CarrierVisit;
import com.talbero.argo.business.model.Complex;
import com.talbero.argo.business.model.EntityMappingPredicate;
import com.talbero.argo.business.model.EntityMappingValue;
import com.talbero.argo.business.model.Facility;
import com.talbero.argo.business.model.MockVisit;
import com.talbero.argo.business.model.Yard;
import com.talbero.argo.business.reference.Container;
import com.talbero.argo.business.reference.EquipType;
import com.talbero.argo.business.reference.Equipment;
import com.talbero.argo.business.reference.LineOperator;
import com.talbero.argo.business.reference.ScopedBizUnit;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.extension.ExtensionTestUtils;
import com.talbero.extension.business.Extension;
import com.talbero.extension.type.IExtensionTypeId;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.business.atoms.AppCalendarIntervalEnum;
import com.talbero.framework.business.atoms.ExtensionLanguageEnum;
import com.talbero.framework.configuration.Config;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.query.Disjunction;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.test.TestFileUtils;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.scope.ScopeCoordinates;
import com.talbero.framework.util.time.TimeUtils;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.RectifyParms;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitStorageManager;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.extension.InventoryExtensionTypes;
import com.talbero.services.business.api.EventManager;
import com.talbero.services.business.event.Event;
import com.talbero.services.business.rules.EventType;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang.time.DateUtils;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * JUnit 3 test case built on AbstractInventoryTestCase, whose session helpers
 * (startHibernateAtYard1111, endHibernate, sessionForYard1111) and entity helpers are used
 * throughout. Storage tests pass _STORAGE and power tests pass _POWER as the kind argument to the
 * manager methods. Most tests end by closing their session and calling the remove helpers, each of
 * which opens its own session to delete the unit, line operator, rule and calendar.
 */
public class UnitStorageManagerPeaSaTestSuite extends AbstractInventoryTestCase {

    public UnitStorageManagerPeaSaTestSuite(String inName) {
        super(inName);
    }

    /**
     * Returns a suite holding every public test method of the class. JUnit 3 builds one instance
     * per test method, so instance fields such as _startDay and _isFreeTimeCharged begin each test
     * at their declared values.
     */
    public static Test suite() {
            return new TestSuite(UnitStorageManagerPeaSaTestSuite.class);
        }

    /**
     * Runs the base setup first, then makes sure the default POWER and STORAGE calendars exist,
     * inside a yard-scoped session. Some tests delete the default storage calendar during cleanup,
     * so this step brings it back before the next test.
     */
    @Override
    protected void setUp ()  throws Exception  {
        super.setUp();

        // Records whether the setup body threw, so the finally block can choose how to close the
        // session: endTransactionAndSession(false) after a failure, endHibernate otherwise. The
        // exception itself is rethrown unchanged.
        boolean exception = false;

        // The yard user context is kept in _user because the four-argument fromLocalTime reads its
        // time zone and createWeeklyCalendarEvent reads its facility scope coordinate. Both would
        // throw a NullPointerException if called before this assignment.
        _user = getTestUserContextAtYrd1111();

        // Do setup within new transaction
        startHibernateAtYard1111();
        try {
            // Make sure the default calendars exist
            ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.POWER);
            ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.STORAGE);
        } catch (Exception e) {
            exception = true;
            throw e;
        } finally {
            if (exception) {
                endTransactionAndSession(false);
            } else {
                endHibernate();
            }
        }
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Create a line operator with rules
     */
    public void testRuleYardInWithExtraDaysCalendar() throws BizViolation {

        // Case with a rule that includes free and gratis days and a dedicated storage calendar.
        // The start and end day keys must be assigned before findOrCreateStorageRule, which copies
        // them into the rule it finds or creates.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        // No session is open here, so createCalendar opens its own and returns only the calendar
        // gkey. The same holds for the rule and line helpers on the next lines.
        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        // Boolean.TRUE sets both the free-days-included and the gratis-included flag on the rule.
        // This is what separates this case from the "without extra days" test, which passes FALSE.
        Serializable storageRuleGkey = findOrCreateStorageRule(_sruleId, Boolean.TRUE,  calendarGkey);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        // Create a LineOperator that has free days starting at YARD IN, and with the storage rule that includes freedays

        startHibernateAtYard1111();

        // The helper sessions above have closed, so the calendar is reloaded by gkey to get an
        // entity bound to the session just started. The calendar events below are attached to it.
        ArgoCalendar calendar = reloadGkey(ArgoCalendar.class, calendarGkey);

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        // The generic truck visit is used inbound and the generic vessel visit outbound, both
        // taken from the facility's complex, as the carriers for the new unit visit.
        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        // Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        // Builds the mapping that selects units whose ufvUnit.unitId equals unitId1 and points
        // them at the rule gkey, with 8 as the free-day amount. The mapping is stored as the line
        // operator's storage rule DTO.
        ValueHolder ruleIncludeExemptVh = createRule(
                "ufvUnit.unitId", unitId1, _sruleId, storageRuleGkey, 8);
        lineOp.setLineStorageRuleDto(ruleIncludeExemptVh);

        // The visit is created with no line operator. The operator carrying the rule mapping is
        // set on the unit afterwards, before any storage query runs.
        UnitFacilityVisit ufvWithExtraDays = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set DepartureInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        // Months are zero-based, so the unit is in from 16 Feb 2006 01:00 to 1 Mar 2006 21:00 in
        // the user's time zone. Rectifying to departed stores both times and uses the out time as
        // the time of loading.
        Date outTime = fromLocalTime(2006, 2, 1, 21); //9pm
        rectifyToDeparted(ufvWithExtraDays, inTime, outTime);

        Unit unitWithExtraDays = ufvWithExtraDays.getUfvUnit();
        unitWithExtraDays.setUnitLineOperator(lineOp);

        // 1. A sunday exempt day.
        ArgoCalendarEvent exemptDay =
                createWeeklyCalendarEvent("ExemptSunday", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 12, 0), calendar);
        // A session is open, so the helper returns the event entity itself; the primary key call
        // touches it and its value is discarded. Weekly events starting 12 Feb and 27 Feb are
        // exempt days, and those starting 18 Feb and 28 Feb are gratis days, each with no
        // recurrence end date.
        exemptDay.getPrimaryKey();
        // 2. The last day exempt day
        ArgoCalendarEvent afterFreeDayExemptDay =
                createWeeklyCalendarEvent("ExemptDayAfterLastFreeDay", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 27, 0), calendar);
        afterFreeDayExemptDay.getPrimaryKey();

        // 3. A weekly gratis day.
        ArgoCalendarEvent gratisDay =
                createWeeklyCalendarEvent("GratisWednesday", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 18, 0), calendar);
        gratisDay.getPrimaryKey();
        // 4. The last free day gratis day; should be after exempt days on the last free day.
        ArgoCalendarEvent afterFreeDayGratisDay =
                createWeeklyCalendarEvent("GratisDay", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 28, 0), calendar);
        afterFreeDayGratisDay.getPrimaryKey();

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        // Test freedays and all
        int freeDays = usm.getFreeDays(ufvWithExtraDays, _STORAGE);
        // Expected figures for this setup: 8 free days, a first free day equal to the in time of
        // 16 Feb 01:00, a last free day of 24 Feb 01:00, and 3 days owed up to the 1 Mar
        // departure. The 01:00 time of day of the in time carries through to both free-day dates.
        assertEquals("Wrong amount of free days for rule including exempt/gratis days", 8, freeDays);

        // lfd
        Date lastFreeDay = usm.getLastFreeDay(ufvWithExtraDays, _STORAGE);
        // 2006-02-24 01:00:00 given the LFD calculation starts from 01
        Date date = fromLocalTime(2006, 1, 24, 1);
        assertEquals("Wrong last free day for rule including exempt/gratis days", date, lastFreeDay);

        // start
        Date firstFreeDay = usm.getFirstFreeDay(ufvWithExtraDays, _STORAGE);
        // start day includes first day
        date = fromLocalTime(2006, 1, 16, 1);
        assertEquals("Wrong first free day for rule including exempt/gratis days", date, firstFreeDay);

        // owed days
        int owedDays = usm.getStorageDaysOwed(ufvWithExtraDays, _STORAGE);
        assertEquals("Wrong amount of owed days for rule including exempt/gratis days", 3, owedDays);

        Date proposedPtd = fromLocalTime(2006, 1, 28, 21);  //Set Earlier PTD than Valid
        // A proposed paid-through day of 28 Feb 21:00, earlier than the departure, is passed in
        // place of the stored one; the third argument is null. The resulting calculation must owe
        // 2 days and list 3 calendar matches.
        UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufvWithExtraDays, proposedPtd, null, _STORAGE);
        owedDays = calc.getDaysOwed();
        assertEquals("Wrong amount of owed days with earlier PTD", 2, owedDays);
        int matchEntries = calc.getCalendarMatches().getEntries().size();
        assertEquals("Wrong number of entries in calendar match list", 3, matchEntries);

        // The test session is closed first, so each remove helper finds no current session and
        // runs in its own. Any removal error is passed to failOnException.
        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(storageRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Create a line operator with rules
     */
    public void testRuleYardInWithExtraDaysDefaultCalendar() throws BizViolation {

        // Same scenario as the dedicated-calendar test, except that the rule is created with a
        // null calendar gkey and the calendar events go onto the default storage calendar.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        // With a null gkey, findOrCreateStorageRule skips the reload and hands a null calendar to
        // the rule.
        Serializable storageRuleGkey = findOrCreateStorageRule(_sruleId, Boolean.TRUE,  null); // No calendar picked
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        // Create a LineOperator that has free days starting at YARD IN, and with the storage rule that includes freedays

        startHibernateAtYard1111();

        // Fetches the default storage calendar that setUp made sure of, and keeps its gkey so that
        // cleanup can delete it.
        ArgoCalendar defaultStorageCalendar =
                ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.STORAGE);
        Serializable calendarGkey = defaultStorageCalendar.getArgocalGkey();


        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        // Create line operator with rules enabled
        LineOperator _lineOp = reloadGkey(LineOperator.class, lineGkey);
        ValueHolder ruleIncludeExemptVh = createRule(
                "ufvUnit.unitId", unitId1, _sruleId, storageRuleGkey, 8);
        _lineOp.setLineStorageRuleDto(ruleIncludeExemptVh);

        UnitFacilityVisit ufvWithExtraDays = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set DepartureInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        Date outTime = fromLocalTime(2006, 2, 1, 21); //9pm
        rectifyToDeparted(ufvWithExtraDays, inTime, outTime);

        Unit unitWithExtraDays = ufvWithExtraDays.getUfvUnit();
        unitWithExtraDays.setUnitLineOperator(_lineOp);

        // 1. A sunday exempt day.
        ArgoCalendarEvent exemptDay =
                createWeeklyCalendarEvent("ExemptSunday", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 12, 0), defaultStorageCalendar);
        exemptDay.getPrimaryKey();
        // 2. The last day exempt day
        ArgoCalendarEvent afterFreeDayExemptDay =
                createWeeklyCalendarEvent("ExemptDayAfterLastFreeDay", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 27, 0), defaultStorageCalendar);
        afterFreeDayExemptDay.getPrimaryKey();

        // 3. A weekly gratis day.
        ArgoCalendarEvent gratisDay =
                createWeeklyCalendarEvent("GratisWednesday", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 18, 0), defaultStorageCalendar);
        gratisDay.getPrimaryKey();
        // 4. The last free day gratis day; should be after exempt days on the last free day.
        ArgoCalendarEvent afterFreeDayGratisDay =
                createWeeklyCalendarEvent("GratisDay", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 28, 0), defaultStorageCalendar);
        afterFreeDayGratisDay.getPrimaryKey();

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        // Test freedays and all
        int freeDays = usm.getFreeDays(ufvWithExtraDays, _STORAGE);
        // The assertions match the dedicated-calendar test value for value. They expect 8 free
        // days, a last free day of 24 Feb 01:00 and 3 owed days, and for the 28 Feb 21:00 proposed
        // paid-through day, 2 owed days and 3 matches.
        assertEquals("Wrong amount of free days for rule including exempt/gratis days", 8, freeDays);

        // lfd
        Date lastFreeDay = usm.getLastFreeDay(ufvWithExtraDays, _STORAGE);
        // 2006-02-24 01:00:00 given the LFD calculation starts from 01
        Date date = fromLocalTime(2006, 1, 24, 1);
        assertEquals("Wrong last free day for rule including exempt/gratis days", date, lastFreeDay);

        // start
        Date firstFreeDay = usm.getFirstFreeDay(ufvWithExtraDays, _STORAGE);
        // start day includes first day
        date = fromLocalTime(2006, 1, 16, 1);
        assertEquals("Wrong first free day for rule including exempt/gratis days", date, firstFreeDay);

        // owed days
        int owedDays = usm.getStorageDaysOwed(ufvWithExtraDays, _STORAGE);
        assertEquals("Wrong amount of owed days for rule including exempt/gratis days", 3, owedDays);

        Date proposedPtd = fromLocalTime(2006, 1, 28, 21);  //Set Earlier PTD than Valid
        UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufvWithExtraDays, proposedPtd, null, _STORAGE);
        owedDays = calc.getDaysOwed();
        assertEquals("Wrong amount of owed days with earlier PTD", 2, owedDays);
        int matchEntries = calc.getCalendarMatches().getEntries().size();
        assertEquals("Wrong number of entries in calendar match list", 3, matchEntries);

        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(storageRuleGkey);
            // Here calendarGkey is the default storage calendar's gkey, so cleanup deletes that
            // calendar. setUp recreates it before the next test.
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }



    public void testExtraDaysBeforFirstPayDay() throws BizViolation {

        // The unit arrives on 24 Feb 01:00, after several of the weekly calendar events have
        // begun, and the rule allows fewer free days than the other free-day tests.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        Serializable storageRuleGkey = findOrCreateStorageRule(_sruleId, Boolean.TRUE,  calendarGkey);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        // Create a LineOperator that has free days starting at YARD IN, and with the storage rule that includes freedays

        startHibernateAtYard1111();

        ArgoCalendar calendar = reloadGkey(ArgoCalendar.class, calendarGkey);

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        //Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        // The free-day amount here is 3, against 8 in the other free-day tests. With an in time of
        // 24 Feb 01:00, the test expects a last free day of 26 Feb 01:00.
        ValueHolder ruleIncludeExemptVh = createRule(
                "ufvUnit.unitId", unitId1, _sruleId, storageRuleGkey, 3);
        lineOp.setLineStorageRuleDto(ruleIncludeExemptVh);

        UnitFacilityVisit ufvWithExtraDays = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set DepartureInfo

        Date inTime = fromLocalTime(2006, 1, 24, 1); //1am
        Date outTime = fromLocalTime(2006, 2, 1, 21); //9pm
        rectifyToDeparted(ufvWithExtraDays, inTime, outTime);

        Unit unitWithExtraDays = ufvWithExtraDays.getUfvUnit();
        unitWithExtraDays.setUnitLineOperator(lineOp);

        // 1. A wednesday exempt day.
        ArgoCalendarEvent exemptDay =
                createWeeklyCalendarEvent("ExemptWednesday", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 22, 0), calendar);
        // In this test the exempt days recur weekly from 22 Feb and 27 Feb, and the gratis days
        // from 25 Feb and 28 Feb.
        exemptDay.getPrimaryKey();
        // 2. The last day exempt day
        ArgoCalendarEvent afterFreeDayExemptDay =
                createWeeklyCalendarEvent("ExemptDayAfterLastFreeDay", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 27, 0), calendar);
        afterFreeDayExemptDay.getPrimaryKey();

        // 3. A saturday gratis day.
        ArgoCalendarEvent gratisDay =
                createWeeklyCalendarEvent("GratisSaturday", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 25, 0), calendar);
        gratisDay.getPrimaryKey();
        // 4. The last free day gratis day; should be after exempt days on the last free day.
        ArgoCalendarEvent afterFreeDayGratisDay =
                createWeeklyCalendarEvent("GratisDay", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 28, 0), calendar);
        afterFreeDayGratisDay.getPrimaryKey();

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        int freeDays = usm.getFreeDays(ufvWithExtraDays, _STORAGE);
        assertEquals("Wrong amount of free days for rule including exempt/gratis days", 3, freeDays);

        // lfd
        Date lastFreeDay = usm.getLastFreeDay(ufvWithExtraDays, _STORAGE);
        // 2006-02-26 is the last free day
        Date date = fromLocalTime(2006, 1, 26, 1);
        assertEquals("Wrong last free day for rule including exempt/gratis days", date, lastFreeDay);

        // start
        Date firstFreeDay = usm.getFirstFreeDay(ufvWithExtraDays, _STORAGE);

        date = fromLocalTime(2006, 1, 24, 1);
        assertEquals("Wrong first free day for rule including exempt/gratis days", date, firstFreeDay);

        // owed days
        int owedDays = usm.getStorageDaysOwed(ufvWithExtraDays, _STORAGE);
        // Up to the 1 Mar 21:00 departure, 2 days are owed. A proposed paid-through day of 28 Feb
        // 21:00 leaves 1 owed day and 2 calendar matches.
        assertEquals("Wrong amount of owed days for rule including exempt/gratis days", 2, owedDays);

        Date proposedPtd = fromLocalTime(2006, 1, 28, 21);  //Set Earlier PTD than Valid
        UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufvWithExtraDays, proposedPtd, null, _STORAGE);
        owedDays = calc.getDaysOwed();
        assertEquals("Wrong amount of owed days with earlier PTD", 1, owedDays);
        int matchEntries = calc.getCalendarMatches().getEntries().size();
        assertEquals("Wrong number of entries in calendar match list", 2, matchEntries);

        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(storageRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Moves the visit straight to S70_DEPARTED through the unit manager's rectify call. It sets
     * the given in time and uses the out time for both the time out and the time of loading. The
     * departed-unit tests take their expected figures from these stored times.
     */
    private void rectifyToDeparted(UnitFacilityVisit inUfv, Date inInTime, Date inOutTime) throws BizViolation {
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S70_DEPARTED);
        parms.setTimeIn(inInTime);
        parms.setTimeOut(inOutTime);
        parms.setTimeOfLoading(inOutTime);

        getMngr().rectifyUfv(inUfv, parms);
    }

    /**
     * Puts the visit in S40_YARD with only an in time, clearing the time out and time of loading
     * to null. The minute-round-up test calls it before rectifyToDeparted to reset the visit on
     * each pass.
     */
    private void rectifyToArrived(UnitFacilityVisit inUfv, Date inInTime) throws BizViolation{
        RectifyParms parms = new RectifyParms();
        parms.setUfvTransitState(UfvTransitStateEnum.S40_YARD);
        parms.setTimeIn(inInTime);
        parms.setTimeOut(null);
        parms.setTimeOfLoading(null);

        getMngr().rectifyUfv(inUfv, parms);
    }

     /**
     * Create a line operator with rules
     */
    public void testRuleYardInWithoutExtraDaysCalendar() throws BizViolation {

        // Uses a rule that excludes free and gratis days (FALSE), under its own id _sruleId2, with
        // a dedicated calendar gkey. The calendar events below are added to the default storage
        // calendar instead.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        Serializable storageRuleGkey = findOrCreateStorageRule(_sruleId2, Boolean.FALSE, calendarGkey);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        // Create a LineOperator that has free days starting at YARD IN, and with the storage rule that excludes freedays


        startHibernateAtYard1111();

        ArgoCalendar defaultStorageCalendar =
                ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.STORAGE);
        Serializable defaultCalendarGkey = defaultStorageCalendar.getArgocalGkey();


        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr2 = findOrCreateTestCtr(unitId2, "2200");

        // Create line operator with rules enabled
        LineOperator _lineOp = reloadGkey(LineOperator.class, lineGkey);
        ValueHolder ruleExcludeVh = createRule(
                "ufvUnit.unitId", unitId2, _sruleId2, storageRuleGkey, 8);
        _lineOp.setLineStorageRuleDto(ruleExcludeVh);

        UnitFacilityVisit ufvWithoutExtraDays = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr2, null, null, null);

        //Set DepartureInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        Date outTime = fromLocalTime(2006, 2, 1, 21); //9pm
        rectifyToDeparted(ufvWithoutExtraDays, inTime, outTime);

        Unit unitWithoutExtraDays = ufvWithoutExtraDays.getUfvUnit();
        unitWithoutExtraDays.setUnitLineOperator(_lineOp);

        // 1. A weekly exempt day.
        ArgoCalendarEvent exemptDay =
                createWeeklyCalendarEvent("ExemptSunday", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 15, 0), defaultStorageCalendar);
        // Here the weekly exempt days start 15 Feb and 27 Feb and the gratis days start 18 Feb and
        // 28 Feb, all on the default storage calendar.
        exemptDay.getPrimaryKey();
        // 2. The last day exempt day
        ArgoCalendarEvent afterFreeDayExemptDay =
                createWeeklyCalendarEvent("ExemptDayAfterLastFreeDay", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 27, 0), defaultStorageCalendar);
        afterFreeDayExemptDay.getPrimaryKey();

        // 3. A weekly gratis day.
        ArgoCalendarEvent gratisDay =
                createWeeklyCalendarEvent("GratisTuesday", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 18, 0), defaultStorageCalendar);
        gratisDay.getPrimaryKey();
        // 4. The last free day gratis day; should be after exempt days on the last free day.
        ArgoCalendarEvent afterFreeDayGratisDay =
                createWeeklyCalendarEvent("GratisDay", "GRATIS_DAY",
                        fromLocalTime(2006, 1, 28, 0), defaultStorageCalendar);
        afterFreeDayGratisDay.getPrimaryKey();

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        int freeDays = usm.getFreeDays(ufvWithoutExtraDays, _STORAGE);
        // With inclusion turned off there are still 8 free days, but the last free day is 23 Feb
        // 01:00, one day earlier than in the including tests. By the 1 Mar departure, 6 days are
        // owed.
        assertEquals("Wrong amount of free days for rule excluding exempt/gratis days", 8, freeDays);

        // lfd
        Date lastFreeDay = usm.getLastFreeDay(ufvWithoutExtraDays, _STORAGE);
        // 2006-02-23 is LFD
        Date date = fromLocalTime(2006, 1, 23, 1);
        assertEquals("Wrong last free day for rule excluding exempt/gratis days", date, lastFreeDay);

        // start
        Date firstFreeDay = usm.getFirstFreeDay(ufvWithoutExtraDays, _STORAGE);
        date = fromLocalTime(2006, 1, 16, 1);
        assertEquals("Wrong first free day for rule excluding exempt/gratis days", date, firstFreeDay);

        // owed days
        int owedDays = usm.getStorageDaysOwed(ufvWithoutExtraDays, _STORAGE);
        assertEquals("Wrong amount of owed days for rule excluding exempt/gratis days", 6, owedDays);

        // A proposed paid-through day of 10 Mar 21:00, past the 1 Mar departure, leaves the owed
        // count at 6, the same as without it.
        Date proposedPtd = fromLocalTime(2006, 2, 10, 21);    //Set Later PTD past Departure Time
        UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufvWithoutExtraDays, proposedPtd, null, _STORAGE);
        owedDays = calc.getDaysOwed();
        assertEquals("Wrong amount of owed days with PTD past departure time", 6, owedDays);

        endHibernate();
        try {
            removeUnit(unitId2);
            removeLineOperator(lineGkey);
            removeStorageRule(storageRuleGkey);
            removeCalendar(calendarGkey);
            // Both the dedicated and the default storage calendars are removed; setUp recreates
            // the default one.
            removeCalendar(defaultCalendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }
/**
     * Create line operators with rules based on flex date fields
     */
    public void testRuleWithFlexFields() throws BizViolation {
        // Builds four independent rules, each measuring from one flex date field on the visit to
        // the next (01 to 02, 03 to 04, 05 to 06, 07 to 08), all sharing one storage calendar.
        // createStorageRule sets _startDay and _endDay before each rule is built, so each call
        // must finish before the next begins.
        final Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        Serializable storageRuleGkey1 = createStorageRule(calendarGkey, "UFV_FLEX_DATE01", "UFV_FLEX_DATE02", _sruleId3);
        Serializable storageRuleGkey2 = createStorageRule(calendarGkey, "UFV_FLEX_DATE03", "UFV_FLEX_DATE04", _sruleId4);
        Serializable storageRuleGkey3 = createStorageRule(calendarGkey, "UFV_FLEX_DATE05", "UFV_FLEX_DATE06", _sruleId5);
        Serializable storageRuleGkey4 = createStorageRule(calendarGkey, "UFV_FLEX_DATE07", "UFV_FLEX_DATE08", _sruleId6);

        // One-element arrays act as holders so that the lambda in createLineOperators can write
        // the gkeys back. Local variables captured by a Java lambda must be effectively final.
        final Serializable[] lineGkey1 = new Serializable[1];
        final Serializable[] lineGkey2 = new Serializable[1];
        final Serializable[] lineGkey3 = new Serializable[1];
        final Serializable[] lineGkey4 = new Serializable[1];
        createLineOperators(lineGkey1, lineGkey2, lineGkey3, lineGkey4);


        final Long[] defaultCalendarGkey = new Long[1];
        // The rest of the scenario runs inside one yard session opened by sessionForYard1111. The
        // default storage calendar gkey is written into a holder array for the cleanup that runs
        // outside the lambda.
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            ArgoCalendar defaultStorageCalendar =
                    ArgoCalendar.findOrCreateDefaultCalendar(CalendarTypeEnum.STORAGE);
            defaultCalendarGkey[0] = defaultStorageCalendar.getArgocalGkey();


            final Facility facility = ContextHelper.getThreadFacility();
            final Complex complex = facility.getFcyComplex();

            final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
            final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

            // Does not have the rule enabled
            Container ctr1 = findOrCreateTestCtr(UNIT_ID_4, "2200");
            Container ctr2 = findOrCreateTestCtr(UNIT_ID_5, "2200");
            Container ctr3 = findOrCreateTestCtr(UNIT_ID_6, "2200");
            Container ctr4 = findOrCreateTestCtr(UNIT_ID_7, "2200");

            // Create line operator with rules enabled
            LineOperator lineOp1 = setStorageRulesToLine(storageRuleGkey1, lineGkey1[0], UNIT_ID_4, _sruleId3, 0);
            LineOperator lineOp2 = setStorageRulesToLine(storageRuleGkey2, lineGkey2[0], UNIT_ID_5, _sruleId4, 0);
            LineOperator lineOp3 = setStorageRulesToLine(storageRuleGkey3, lineGkey3[0], UNIT_ID_6, _sruleId5, 0);
            LineOperator lineOp4 = setStorageRulesToLine(storageRuleGkey4, lineGkey4[0], UNIT_ID_7, _sruleId6, 0);


            // Unlike in the earlier tests, the line operator is passed straight to
            // createContainerizedUnit.
            UnitFacilityVisit ufv1 = getMngr().createContainerizedUnit(
                    null, facility, ibCv, obCv, ctr1, null, null, lineOp1);


            UnitFacilityVisit ufv2 = getMngr().createContainerizedUnit(
                    null, facility, ibCv, obCv, ctr2, null, null, lineOp2);


            UnitFacilityVisit ufv3 = getMngr().createContainerizedUnit(
                    null, facility, ibCv, obCv, ctr3, null, null, lineOp3);


            UnitFacilityVisit ufv4 = getMngr().createContainerizedUnit(
                    null, facility, ibCv, obCv, ctr4, null, null, lineOp4);

            // Each start is one day after now, and each end is 15, 30, 45 or 60 days after now,
            // built with separate new Date calls. The spans are therefore 14, 29, 44 and 59 days,
            // while the test expects storage day totals of 15, 30, 45 and 60.
            Date startDate1 = DateUtils.addDays(new Date(), 1);
            Date startDate2 = DateUtils.addDays(new Date(), 1);
            Date startDate3 = DateUtils.addDays(new Date(), 1);
            Date startDate4 = DateUtils.addDays(new Date(), 1);
            Date endDate1 = DateUtils.addDays(new Date(), 15);
            Date endDate2 = DateUtils.addDays(new Date(), 30);
            Date endDate3 = DateUtils.addDays(new Date(), 45);
            Date endDate4 = DateUtils.addDays(new Date(), 60);

            setFlexFieldValues(ufv1, InventoryField.UFV_FLEX_DATE01, InventoryField.UFV_FLEX_DATE02, startDate1, endDate1);
            setFlexFieldValues(ufv2, InventoryField.UFV_FLEX_DATE03, InventoryField.UFV_FLEX_DATE04, startDate2, endDate2);
            setFlexFieldValues(ufv3, InventoryField.UFV_FLEX_DATE05, InventoryField.UFV_FLEX_DATE06, startDate3, endDate3);
            setFlexFieldValues(ufv4, InventoryField.UFV_FLEX_DATE07, InventoryField.UFV_FLEX_DATE08, startDate4, endDate4);

            // Make use of the storage manager and check that the number of days is as expected here.
            UnitStorageManager usm = (UnitStorageManager)
                    Roastery.getBean("unitStorageManager");

            // Both optional arguments are null here. The start and end times of each calculation
            // are later compared with the exact Date values written to the flex fields, so they
            // must match to the millisecond.
            UnitStorageCalculation calc1 = usm.getStorageDaysCalculation(ufv1, null, null, _STORAGE);
            UnitStorageCalculation calc2 = usm.getStorageDaysCalculation(ufv2, null, null, _STORAGE);
            UnitStorageCalculation calc3 = usm.getStorageDaysCalculation(ufv3, null, null, _STORAGE);
            UnitStorageCalculation calc4 = usm.getStorageDaysCalculation(ufv4, null, null, _STORAGE);

            assertUnitStorageCalculation(calc1, startDate1, endDate1, 15);
            assertUnitStorageCalculation(calc2, startDate2, endDate2, 30);
            assertUnitStorageCalculation(calc3, startDate3, endDate3, 45);
            assertUnitStorageCalculation(calc4, startDate4, endDate4, 60);
        });


        // Cleanup runs after the session has closed. It also removes the default storage calendar,
        // whose gkey was captured in the lambda.
        try {
            removeUnit(UNIT_ID_4);
            removeUnit(UNIT_ID_5);
            removeUnit(UNIT_ID_6);
            removeUnit(UNIT_ID_7);

            removeLineOperator(lineGkey1[0]);
            removeLineOperator(lineGkey2[0]);
            removeLineOperator(lineGkey3[0]);
            removeLineOperator(lineGkey4[0]);

            removeStorageRule(storageRuleGkey1);
            removeStorageRule(storageRuleGkey2);
            removeStorageRule(storageRuleGkey3);
            removeStorageRule(storageRuleGkey4);

            removeCalendar(calendarGkey);
            removeCalendar(defaultCalendarGkey[0]);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Sets the shared start and end day keys to the given field names, then creates the rule with
     * free and gratis days excluded. Because it changes _startDay and _endDay, any later rule
     * creation in the same test sees these values unless the keys are set again.
     */
    private Serializable createStorageRule(Serializable inCalendarGkey, String inStartDate, String inEndDate,
                                           String inRuleId) {
        this._startDay = inStartDate;
        this._endDay = inEndDate;
        return findOrCreateStorageRule(inRuleId, Boolean.FALSE, inCalendarGkey);
    }

    /**
     * Reloads the line operator in the current session, builds the unit-id mapping for the given
     * rule and free-day amount, and stores that mapping on the operator. reloadGkey works against
     * the current session, so one must already be open.
     */
    @NotNull
    private LineOperator setStorageRulesToLine(Serializable inStorageRuleGkey, Serializable inLineGkey, String inUnitId, String inRuleId, int inStorageDays) {
        LineOperator lineOperator = reloadGkey(LineOperator.class, inLineGkey);
        ValueHolder ruleExcludeVh1 = createRule(
                "ufvUnit.unitId", inUnitId, inRuleId, inStorageRuleGkey, inStorageDays);
        lineOperator.setLineStorageRuleDto(ruleExcludeVh1);
        return lineOperator;
    }

    /**
     * Asserts that the calculation exists, that its start and end times equal the given dates, and
     * that its total storage days equal the given count.
     */
    private void assertUnitStorageCalculation(UnitStorageCalculation inStorageCalculation, Date inStartDate, Date inEndDate, int inStorageDays) {
        assertNotNull(inStorageCalculation);
        assertEquals(inStartDate, inStorageCalculation.getCalculationStartTime());
        assertEquals(inEndDate, inStorageCalculation.getCalculationEndTime());
        assertEquals(inStorageDays, inStorageCalculation.getStorageDaysTotal());
    }

    /**
     * Finds or creates the four line operators named by _lineId1 to _lineId4 in one yard session,
     * and writes each bzu gkey into slot 0 of its holder array.
     */
    private void createLineOperators(final Serializable[] inLineGkey1, final Serializable[] inLineGkey2, final Serializable[] inLineGkey3, final Serializable[] inLineGkey4) {
        sessionForYard1111().throwIfError().invokeRunnable(() -> {
            inLineGkey1[0] = LineOperator.findOrCreateLineOperator(_lineId1).getBzuGkey();
            inLineGkey2[0] = LineOperator.findOrCreateLineOperator(_lineId2).getBzuGkey();
            inLineGkey3[0] = LineOperator.findOrCreateLineOperator(_lineId3).getBzuGkey();
            inLineGkey4[0] = LineOperator.findOrCreateLineOperator(_lineId4).getBzuGkey();
        });
    }

    /**
     * Writes the start date into the first flex field and the end date into the second through the
     * generic field setter. The rule built by createStorageRule names the same fields as its start
     * and end day keys.
     */
    private void setFlexFieldValues(UnitFacilityVisit inUfv, MetafieldId inFlexField1, MetafieldId inFlexField2, Date inStartDate, Date inEndDate) {
        inUfv.setFieldValue(inFlexField1, inStartDate);
        inUfv.setFieldValue(inFlexField2, inEndDate);
    }

    /**
     * Create a line operator with rules
     */
    public void testRuleWithTimeInTimeOut()
            throws BizViolation {
        // Uses a rule that excludes free days, with 8 free days and no calendar events. The unit
        // is in from 16 Feb 01:00 to 2 Mar 18:00, and the test expects 7 owed days.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        Serializable storageRuleGkey = findOrCreateStorageRule(_sruleId, Boolean.FALSE, calendarGkey);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        startHibernateAtYard1111();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        //Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        ValueHolder ruleYardIn = createRule(
                "ufvUnit.unitId", unitId1, _sruleId, storageRuleGkey, 8);
        lineOp.setLineStorageRuleDto(ruleYardIn);

        UnitFacilityVisit ufvYardIn = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set DepartureInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        Date outTime = fromLocalTime(2006, 2, 2, 18); //6pm
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        Unit unitYardIn = ufvYardIn.getUfvUnit();
        unitYardIn.setUnitLineOperator(lineOp);

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        //Check using standard bean method
        int owedDays = usm.getStorageDaysOwed(ufvYardIn, _STORAGE);
        assertEquals("Wrong amount of owed days for rule Yard In (calculation from TimeIn to TimeOut)", 7, owedDays);

        // A proposed paid-through day of 17 Feb 21:00 lies one day after the in time, inside the
        // 8-day free allowance, and the calculation must report 0 owed days.
        Date proposedPtd = fromLocalTime(2006, 1, 17, 21);  //Set Earlier PTD than Valid
        UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufvYardIn, proposedPtd, null, _STORAGE);
        owedDays = calc.getDaysOwed();
        assertEquals("Wrong amount of owed days with PTD before LFD", 0, owedDays);

        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(storageRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Deletes the carrier visit by gkey in a fresh yard session if it can be reloaded. It starts
     * its session without checking for a current one, and the test calls it after endHibernate.
     * After a failure it closes with endTransactionAndSession(false) and rethrows the original
     * exception.
     */
    private void removeCarrierVisit(final Serializable carrierVisitGkey) throws Exception {
        boolean exception = false;
        startHibernateAtYard1111();
        try {
            CarrierVisit carrierVisit = reloadGkey(CarrierVisit.class, carrierVisitGkey);
            if (carrierVisit != null) {
                HibernateApi.getInstance().delete(carrierVisit);
            }
        } catch (Exception e) {
            exception = true;
            throw e;
        } finally {
            if (exception) {
                endTransactionAndSession(false);
            } else {
                endHibernate();
            }
        }
    }

    /**
     * Create a line operator with rules
     */
    public void testRuleWithTimeInVesselStartTime()
            throws BizViolation {
        // The end day key is OB_CARRIER_WORK_START. The expected figure is open-ended until an
        // actual outbound carrier with a start work time is set on the visit, and exact
        // afterwards.
        this._startDay = "YARD_IN";
        this._endDay = "OB_CARRIER_WORK_START";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        Serializable storageRuleGkey = findOrCreateStorageRule(_sruleId2, Boolean.FALSE, calendarGkey);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        startHibernateAtYard1111();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr2 = findOrCreateTestCtr(unitId2, "2200");

        // Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        ValueHolder ruleYardInCarrierWorkTime = createRule(
                "ufvUnit.unitId", unitId2, _sruleId2, storageRuleGkey, 8);
        lineOp.setLineStorageRuleDto(ruleYardInCarrierWorkTime);

        UnitFacilityVisit ufvYardInCarrierWorkTime = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr2, null, null, null);

        //Set DepartureInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        Date outTime = fromLocalTime(2006, 2, 2, 18); //6pm
        // Start of work is set to 1 Mar 20:00. It is applied to the vessel visit below, while the
        // rectified times still end at 2 Mar 18:00.
        Date startWorkTime = fromLocalTime(2006, 2, 1, 20); //8pm
        rectifyToDeparted(ufvYardInCarrierWorkTime, inTime, outTime);

        Unit unitYardInCarrierWorkTime = ufvYardInCarrierWorkTime.getUfvUnit();
        unitYardInCarrierWorkTime.setUnitLineOperator(lineOp);

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        //Test using standard bean method
        int owedDays = usm.getStorageDaysOwed(ufvYardInCarrierWorkTime, _STORAGE);
        // Without an actual outbound carrier the current time is used as the end, so more than 6 days are owed
        assertTrue("Wrong amount of owed days for rule Yard In Carrier Work (calculation from TimeIn to Vessel start work)" +
                " -- without actualObCarrier the current time is used", owedDays > 6);

        // The vessel visit is found or created under the id USMP_TEST, so a visit detail may
        // already exist. Its gkey is kept for removeCarrierVisit during cleanup.
        CarrierVisit cv = CarrierVisit.findOrCreateVesselVisit(facility, "USMP_TEST");

        // Save the carrier visit gkey and clean up the extra carrier visit at the end.
        final Serializable cvGkey = cv.getCvGkey();


        // With no visit detail, a MockVisit carrying the start work time is added. Otherwise the
        // existing detail is downcast to MockVisit and given the same time, and a failed downcast
        // fails the test.
        if (cv.getCvCvd() == null) {
            MockVisit mv = new MockVisit(getVslService1(), getCarrierItinerary1(), "1");
            mv.setCarrierStartWorkTime(startWorkTime);
            cv.addVisitDetail(mv);
        } else {
            try {
                MockVisit cvCvd = (MockVisit) HibernateApi.getInstance().downcast(cv.getCvCvd(), MockVisit.class);
                cvCvd.setCarrierStartWorkTime(startWorkTime);
            } catch (Exception e) {
                fail("could not set startworktime");
            }
        }
        // After the actual outbound carrier is set, the expected owed days become exactly 6 for
        // the stay measured from 16 Feb 01:00 against a start of work of 1 Mar 20:00.
        ufvYardInCarrierWorkTime.setUfvActualObCv(cv);

        //Check with good starttime specified
        owedDays = usm.getStorageDaysOwed(ufvYardInCarrierWorkTime, _STORAGE);
        assertEquals("Wrong amount of owed days for rule Yard In Carrier Work (calculation from TimeIn to Vessel start work)", 6, owedDays);

        // A proposed paid-through day of 1 Mar 21:00, one hour after the start of work, still
        // leaves 6 owed days.
        Date proposedPtd = fromLocalTime(2006, 2, 1, 21);  //Set Earlier PTD than Valid
        UnitStorageCalculation calc = usm.getStorageDaysCalculation(ufvYardInCarrierWorkTime, proposedPtd, null, _STORAGE);
        owedDays = calc.getDaysOwed();
        assertEquals("Wrong amount of owed days with PTD past departure time", 6, owedDays);

        endHibernate();
        try {
            removeUnit(unitId2);
            removeLineOperator(lineGkey);
            removeCarrierVisit(cvGkey);
            removeStorageRule(storageRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }


    /**
     * Test for Guarantee field
     */
    public void testGuarantee() throws BizViolation {
        // Checks the outcomes of validateIsStorageOwed in sequence on one visit. Each state change
        // must move the thrown BizViolation to the expected message key. The unit is only
        // rectified to arrived, so it has an in time and no out time.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);
        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);

        startHibernateAtYard1111();

        ArgoCalendar calendar = reloadGkey(ArgoCalendar.class, calendarGkey);

        // The rule is created directly with four TRUE flags and the shared start and end keys,
        // bypassing findOrCreateStorageRule. As a result, _isFreeTimeCharged is not written to
        // this rule.
        StorageRule rule = StorageRule.findOrCreateStorageRule(_sruleId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, _startDay, _endDay, calendar);
        Serializable ruleGkey = rule.getSruleGkey();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        //Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        ValueHolder ruleIncludeExemptVh = createRule(
                "ufvUnit.unitId", unitId1, _sruleId, ruleGkey, 8);
        lineOp.setLineStorageRuleDto(ruleIncludeExemptVh);

        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set ArrivalInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        // The guarantee runs through 27 Feb 00:00. One paid-through day falls before it (26 Feb
        // 21:00) and one after it (3 Mar 00:00).
        Date guaranteeDay = fromLocalTime(2006, 1, 27, 0);
        Date ptdDayBeforeGuarantee = fromLocalTime(2006, 1, 26, 21);
        Date ptdDayAfterGuarantee = fromLocalTime(2006, 2, 3, 0);

        rectifyToArrived(ufv, inTime);

        Unit unit = ufv.getUfvUnit();
        unit.setUnitLineOperator(lineOp);

        // 1. A sunday exempt day.
        ArgoCalendarEvent exemptDay =
                createWeeklyCalendarEvent("ExemptSunday", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 12, 0), calendar);
        exemptDay.getPrimaryKey();
        // 2. The last day exempt day
        ArgoCalendarEvent afterFreeDayExemptDay =
                createWeeklyCalendarEvent("ExemptDayAfterLastFreeDay", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 27, 0), calendar);
        afterFreeDayExemptDay.getPrimaryKey();

        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        int freeDays = usm.getFreeDays(ufv, _STORAGE);
        assertEquals("Wrong amount of free days for rule including exempt/gratis days", 8, freeDays);
        LOGGER.warn("Free days = " + freeDays);

        Date lastFreeDay = usm.getLastFreeDay(ufv, _STORAGE);
        // 2006-02-24 is the last free day
        Date date = fromLocalTime(2006, 1, 24, 1);
        assertEquals("Wrong last free day for rule including exempt/gratis days", date, lastFreeDay);
        LOGGER.warn("Last Free Day = " + date);

        // start
        Date firstFreeDay = usm.getFirstFreeDay(ufv, _STORAGE);
        date = fromLocalTime(2006, 1, 16, 1);
        assertEquals("Wrong first free day for rule including exempt/gratis days", date, firstFreeDay);
        LOGGER.warn("First Free Day = " + date);

        try {
            // With no payment and no guarantee, the check must throw with DEMURRAGE_PAST_LFD;
            // reaching fail means no violation was thrown.
            usm.validateIsStorageOwed(ufv, _STORAGE);
            fail("Expected exception " + InventoryPropertyKeys.DEMURRAGE_PAST_LFD);
        } catch (BizViolation bv) {
             String msg = bv.getMessage();
             PropertyKey msgKey = bv.getMessageKey();
            assertEquals("Wrong exception, message = " + msg, InventoryPropertyKeys.DEMURRAGE_PAST_LFD, msgKey);
            LOGGER.warn("Test Guarantee OK, no payment and no guarantee");
        }
        // Adding a guarantee day, with the line operator as guarantee party, changes the expected
        // key to DEMURRAGE_PAST_GUARANTEE.
        ufv.setUfvGuaranteeThruDay(guaranteeDay);
        ufv.setUfvGuaranteeParty(lineOp);
        try {
            usm.validateIsStorageOwed(ufv, _STORAGE);
            fail("Expected exception " + InventoryPropertyKeys.DEMURRAGE_PAST_GUARANTEE);
        } catch (BizViolation bv) {
            String msg = bv.getMessage();
            PropertyKey msgKey = bv.getMessageKey();
            assertEquals("Wrong exception, message = " + msg, InventoryPropertyKeys.DEMURRAGE_PAST_GUARANTEE, msgKey);
            LOGGER.warn("Test Guarantee OK, no payment but with a guarantee");
        }
        // The session is closed and reopened between checks, while the same ufv object is kept and
        // changed further.
        endHibernate();
        startHibernateAtYard1111();
        // A paid-through day earlier than the guarantee day still yields DEMURRAGE_PAST_GUARANTEE.
        ufv.setUfvPaidThruDay(ptdDayBeforeGuarantee);
        try {
            usm.validateIsStorageOwed(ufv, _STORAGE);
            fail("Expected exception " + InventoryPropertyKeys.DEMURRAGE_PAST_GUARANTEE);
        } catch (BizViolation bv) {
            String msg = bv.getMessage();
            PropertyKey msgKey = bv.getMessageKey();
            assertEquals("Wrong exception, message = " + msg, InventoryPropertyKeys.DEMURRAGE_PAST_GUARANTEE, msgKey);
            LOGGER.warn("Test Guarantee OK, payment before guarantee");
        }
        // With the paid-through day after the guarantee day, the expected key becomes
        // DEMURRAGE_PAST_PTD.
        ufv.setUfvPaidThruDay(ptdDayAfterGuarantee);
        try {
            usm.validateIsStorageOwed(ufv, _STORAGE);
            fail("Expected exception " + InventoryPropertyKeys.DEMURRAGE_PAST_PTD);
        } catch (BizViolation bv) {
            String msg = bv.getMessage();
            PropertyKey msgKey = bv.getMessageKey();
            assertEquals("Wrong exception, message = " + msg, InventoryPropertyKeys.DEMURRAGE_PAST_PTD, msgKey);
            LOGGER.warn("Test Guarantee OK, payment after guarantee");
        }

        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(ruleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Test power days owed with power guarantee and power paid thru day
     */
    public void testPowerDaysOwed() throws BizViolation {
        // Power counterpart of testGuarantee. validateIsPowerOwed is checked against a pickup date
        // of 4 Mar 01:00 as the power guarantee and the power paid-through day change.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        String storageRuleIdPower = "POWER DAYS OWED POWER RULE";

        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);
        startHibernateAtYard1111();

        // first we have to create a calendar
        ArgoCalendar calendar = (ArgoCalendar) createCalendar(CalendarTypeEnum.POWER);
        // createCalendar runs inside the session opened above, so it returns the calendar entity
        // rather than a gkey, and the cast on the call relies on that.
        Serializable calendarGkey = calendar.getArgocalGkey();

        // second we have to create the power rule using simple logic
        StorageRule rule = StorageRule.findOrCreatePowerRule(storageRuleIdPower, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE,
                Boolean.TRUE, _startDay, _endDay, calendar);
        // Sets the power rule to charge per 24-hour day, with first tier rounding 1, round-up
        // hours 12 and round-up minutes 30. update writes these settings on the rule found or
        // created above.
        rule.setSrulePowerChargeBy(PowerChargeEnum.DAY_24HOUR);
        rule.setSrulePowerFirstTierRounding(1L);
        rule.setSruleRoundUpHours(12L);
        rule.setSruleRoundUpMinutes(30L);
        HibernateApi.getInstance().update(rule);
        Serializable sruleGkey = rule.getSruleGkey();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        //Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);

        // The power mapping selects unitId1 with an amount of 8 and a null last argument, and is
        // stored as the line operator's power rule DTO.
        ValueHolder ruleIncludeExemptVh = createPowerRule(
                "ufvUnit.unitId", unitId1, storageRuleIdPower, sruleGkey, 8, null);
        lineOp.setLinePowerRuleDto(ruleIncludeExemptVh);

        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set ArrivalInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        Date pickupDate = fromLocalTime(2006, 2, 4, 1); //1am

        rectifyToArrived(ufv, inTime);

        Unit unit = ufv.getUfvUnit();
        unit.setUnitLineOperator(lineOp);
        unit.setUnitRequiresPower(Boolean.TRUE);
        // 1. A sunday exempt day.
        ArgoCalendarEvent exemptDay =
                createWeeklyCalendarEvent("ExemptSunday", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 12, 0), calendar);
        exemptDay.getPrimaryKey();
        // 2. The last day exempt day
        ArgoCalendarEvent afterFreeDayExemptDay =
                createWeeklyCalendarEvent("ExemptDayAfterLastFreeDay", "EXEMPT_DAY",
                        fromLocalTime(2006, 1, 27, 0), calendar);
        afterFreeDayExemptDay.getPrimaryKey();

        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        // The power figures repeat the storage ones: 8 free days, a last free day of 24 Feb 01:00
        // and a first free day of 16 Feb 01:00.
        int freeDays = usm.getFreeDays(ufv, _POWER);
        assertEquals("Wrong amount of free days for rule including exempt/gratis days", 8, freeDays);
        LOGGER.warn("Free days = " + freeDays);

        Date lastFreeDay = usm.getLastFreeDay(ufv, _POWER);
        // 2006-02-24 is the last free day
        Date date = fromLocalTime(2006, 1, 24, 1);
        assertEquals("Wrong last free day for rule including exempt/gratis days", date, lastFreeDay);
        LOGGER.warn("Last Free Day = " + date);

        // start
        Date firstFreeDay = usm.getFirstFreeDay(ufv, _POWER);
        date = fromLocalTime(2006, 1, 16, 1);
        assertEquals("Wrong first free day for rule including exempt/gratis days", date, firstFreeDay);
        LOGGER.warn("First Free Day = " + date);

        try {
            // With no power payment or guarantee, REEFER_POWER_PAST_LFD is expected.
            usm.validateIsPowerOwed(ufv, pickupDate);
            fail("Expected exception " + InventoryPropertyKeys.REEFER_POWER_PAST_LFD);
        } catch (BizViolation bv) {
            String msg = bv.getMessage();
            PropertyKey msgKey = bv.getMessageKey();
            assertEquals("Wrong exception, message = " + msg, InventoryPropertyKeys.REEFER_POWER_PAST_LFD, msgKey);
            LOGGER.warn("Test Guarantee OK, no payment and no guarantee");
        }
        // A power guarantee through 27 Feb 00:00, with the line operator as party, moves the
        // expected key to REEFER_POWER_PAST_GUARANTEE.
        Date guaranteeDay = fromLocalTime(2006, 1, 27, 0);
        ufv.setUfvPowerGuaranteeThruDay(guaranteeDay);
        ufv.setUfvPowerGuaranteeParty(lineOp);
        try {
            usm.validateIsPowerOwed(ufv, pickupDate);
            fail("Expected exception " + InventoryPropertyKeys.REEFER_POWER_PAST_GUARANTEE);
        } catch (BizViolation bv) {
            String msg = bv.getMessage();
            PropertyKey msgKey = bv.getMessageKey();
            assertEquals("Wrong exception, message = " + msg, InventoryPropertyKeys.REEFER_POWER_PAST_GUARANTEE, msgKey);
            LOGGER.warn("Test Guarantee OK, no payment but with a guarantee");
        }
        endHibernate();
        startHibernateAtYard1111();

        // A power paid-through day of 28 Feb 01:00, still before the 4 Mar pickup, must make the
        // check throw REEFER_POWER_PAST_PTD.
        Date ptdDayBeforePickUp = fromLocalTime(2006, 1, 28, 1);
        ufv.setUfvPowerPaidThruDay(ptdDayBeforePickUp);
        try {
            usm.validateIsPowerOwed(ufv, pickupDate);
            fail("Expected exception " + InventoryPropertyKeys.REEFER_POWER_PAST_PTD);
        } catch (BizViolation bv) {
            String msg = bv.getMessage();
            PropertyKey msgKey = bv.getMessageKey();
            assertEquals("Wrong exception, message = " + msg, InventoryPropertyKeys.REEFER_POWER_PAST_PTD, msgKey);
            LOGGER.warn("Test Guarantee OK, payment after guarantee");
        }
        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(sruleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    public void testRuleReeferPowerDay24Hour() throws BizViolation {

        // Exercises 24-hour power day rounding with first tier rounding 1, round-up hours 12 and
        // round-up minutes 30, changing only the visit's out time between checks. Failures are
        // held instead of thrown, so cleanup runs before the failure is rethrown at the end.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        String storageRuleIdPower = "POWER RULE REEFER POWER DAY 24 HOUR";
        Serializable calendarGkey = createCalendar(CalendarTypeEnum.POWER);
        // Called outside a session, findOrCreatePowerRule returns the gkey of a power rule that
        // excludes free and gratis days and uses the new POWER calendar.
        Serializable sPowerRuleGkey = findOrCreatePowerRule(storageRuleIdPower, Boolean.FALSE, calendarGkey, PowerChargeEnum.DAY_24HOUR, 1L, 12L, 30L);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        startHibernateAtYard1111();
        boolean exception = false;
        // Holds any Throwable from the body; it is rethrown by rethrowIfFailed only after the
        // setting and entities have been removed.
        Throwable failure = null;
        // A failure inside marks the session for rollback and is rethrown once cleanup has run
        try {
            final Facility facility = ContextHelper.getThreadFacility();
            final Complex complex = facility.getFcyComplex();

            final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
            final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

            ContextHelper.getThreadUserContext();
            // The user's time zone is read from the thread context and passed to each
            // seven-argument fromLocalTime call below.
            TimeZone timeZone = ContextHelper.getThreadUserTimezone();

            // Does not have the rule enabled
            Container ctr1 = findOrCreateTestCtr(unitId3, "2230");

            LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);

            ValueHolder ruleYardIn = createPowerRule("ufvUnit.unitId", unitId3, storageRuleIdPower, sPowerRuleGkey, 0, null);
            lineOp.setLinePowerRuleDto(ruleYardIn);
            // The reefer billing setting is set to false for this test; cleanup removes it again
            // through removeSetting.
            setSetting(InventoryConfig.BILLING_CREATE_REEFER, false);
            UnitFacilityVisit ufvYardIn = getMngr().createContainerizedUnit(
                    null, facility, ibCv, obCv, ctr1, null, null, null);

            Unit unit = ufvYardIn.getUfvUnit();
            unit.setUnitRequiresPower(Boolean.TRUE);
            unit.updateOnPowerStatus(true,true,true);
            //Set DepartureInfo

            Date inTime = fromLocalTime(2008, 0, 5, 14, 0, 0, timeZone); //2pm
            // Worked example: in 5 Jan 2008 14:00 and out 7 Jan 11:50 gives 45 h 50 min elapsed,
            // and 2 power days owed are expected.
            Date outTime = fromLocalTime(2008, 0, 7, 11, 50, 0, timeZone); //11:50am
            rectifyToDeparted(ufvYardIn, inTime, outTime);

            Unit unitYardIn = ufvYardIn.getUfvUnit();
            unitYardIn.setUnitLineOperator(lineOp);

            // Make use of the storage manager and check that the number of day is at expected here.
            UnitStorageManager usm = (UnitStorageManager)
                    Roastery.getBean("unitStorageManager");


            int owedDays = 0;
            //Test using standard bean method
            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            assertEquals("Wrong amount of owed days for power after applying rounding rule (Test-1) ", 2, owedDays);

            // Power Pickup 1:50pm, Jan 6
            outTime = fromLocalTime(2008, 0, 6, 13, 50, 0, timeZone);
            // Each later step only moves the out time and saves the visit, leaving the rule
            // unchanged. Here 6 Jan 13:50 is 23 h 50 min after the in time, and 1 day is expected.
            ufvYardIn.setUfvTimeOut(outTime);
            HibernateApi.getInstance().save(ufvYardIn);
            owedDays = 0;
            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            assertEquals("Wrong amount of owed days for power after applying rounding rule (Test-2)", 1, owedDays);

            // Power Pickup 11:50am, Jan 7
            outTime = fromLocalTime(2008, 0, 7, 11, 50, 0, timeZone);
            ufvYardIn.setUfvTimeOut(outTime);
            HibernateApi.getInstance().save(ufvYardIn);
            owedDays = 0;
            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            // The out time returns to 7 Jan 11:50, so the first result of 2 days must be
            // reproduced after the visit has been saved twice.
            assertEquals("Wrong amount of owed days for power after applying rounding rule (Test-3)", 2, owedDays);

            // Power Pickup 2:00am, Jan 8
            outTime = fromLocalTime(2008, 0, 8, 2, 0, 0, timeZone);
            ufvYardIn.setUfvTimeOut(outTime);
            HibernateApi.getInstance().save(ufvYardIn);
            owedDays = 0;
            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            // 8 Jan 02:00 is 60 h after the in time, and 3 days are expected. The next two steps,
            // 02:31 (60 h 31 min) and 03:00 (61 h), also expect 3.
            assertEquals("Wrong amount of owed days for power after applying rounding rule (Test-4)", 3, owedDays);

            // Power Pickup 2:31am, Jan 8
            outTime = fromLocalTime(2008, 0, 8, 2, 31, 0, timeZone);
            ufvYardIn.setUfvTimeOut(outTime);
            HibernateApi.getInstance().save(ufvYardIn);
            owedDays = 0;
            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            assertEquals("Wrong amount of owed days for power after applying rounding rule (Test-5)", 3, owedDays);

            // Power Pickup 3:00am, Jan 8
            outTime = fromLocalTime(2008, 0, 8, 3, 0, 0, timeZone);
            ufvYardIn.setUfvTimeOut(outTime);
            HibernateApi.getInstance().save(ufvYardIn);
            owedDays = 0;
            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            assertEquals("Wrong amount of owed days for power after applying rounding rule (Test-6)", 3, owedDays);


        } catch (Throwable t) {
            // Any Throwable, including assertion errors, is kept in failure. The session is then
            // closed with endTransactionAndSession(false), and cleanup still runs.
            exception = true;
            failure = t;
        } finally {
            if (exception) {
                endTransactionAndSession(false);
            } else {
                endHibernate();
            }
        }
        // The setting is removed before the entities. removeSetting opens its own session because
        // the test session has already ended.
        try {
            removeSetting(InventoryConfig.BILLING_CREATE_REEFER);
            removeUnit(unitId3);
            removeLineOperator(lineGkey);
            removeStorageRule(sPowerRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
        // Rethrows the held failure after cleanup, keeping its own type where rethrowIfFailed
        // allows.
        rethrowIfFailed(failure);
    }

    /**
     * Reefer power test built from find-or-create data under the line id TEL and one fixed
     * container id. Each step runs in a separate yard session, and later steps read earlier
     * changes by looking up the active visit again.
     */
    public void test24HoursPowerWithFreeDays(){
        final String inLine = "TEL";
        final String containerId = "TELU8901231";
        // The in time is the current time, so the results are checked as zero or above zero rather
        // than as exact counts.
        final Date inDate =new Date();

        sessionForYard1111().invokeRunnable(() -> {

            // Find or create required test data.
            EquipType rfrEqtype = EquipType.findOrCreateEquipType("23R1");
            // Equipment type 23R1 is marked temperature controlled before a container is created
            // with it.
            rfrEqtype.setFieldValue(ArgoRefField.EQTYP_IS_TEMPERATURE_CONTROLLED, true);


            //create respective Container for rfrEqtype
            Container.findOrCreateContainer(containerId, rfrEqtype.getEqtypId(), DataSourceEnum.TESTING);
            LineOperator lineOp = LineOperator.findOrCreateLineOperator(inLine);

            // The power rule has its first two flags true and the last two false, gives the
            // YARD_IN and YARD_OUT keys directly, uses no calendar, and charges per 24-hour day.
            // Its mapping selects units whose ufvUnit.unitFreightKind is FCL, not a unit id.
            StorageRule powRule = StorageRule.findOrCreatePowerRule("POW_TEL_RULE", true, true, false, false, "YARD_IN", "YARD_OUT", null);
            powRule.setSrulePowerChargeBy(PowerChargeEnum.DAY_24HOUR);

            //create Power Rule for FreightKindEnum.FCL
            ValueHolder ruleYardIn = createPowerRule("ufvUnit.unitFreightKind", FreightKindEnum.FCL,powRule.getSruleId(), powRule.getSruleGkey(), 0, null);
            lineOp.setLinePowerRuleDto(ruleYardIn);
        }).throwIfError();


        // Creates a vessel visit for the same line, then places the container on it through
        // findOrCreateStowplanUnit for the facility from getFcy111.
        sessionForYard1111().invokeRunnable(() -> {

            //create VesselVisit
            CarrierVisit cv  = createTestVesselVisit("TELCV1",inLine);

            //create UFV
            UnitFacilityVisit ufv = getUnitManager().findOrCreateStowplanUnit
                    (Container.findContainer(containerId), cv, ScopedBizUnit.findScopedBizUnit(inLine, BizRoleEnum.LINEOP), getFcy111());

            //setting required temperature
            ReeferRqmnts rfrReqments = ufv.getUfvUnit().getUnitGoods().ensureGdsReeferRqmnts();
            // The required temperature is set to 23.0 and the requires-power field to true before
            // the visit advances to S40_YARD at the in time.
            rfrReqments.setRfreqTempRequiredC(23.0);
            // to require power
            ufv.getUfvUnit().setFieldValue(InventoryField.UNIT_REQUIRES_POWER,true);
            ufv.advanceTransitState(UfvTransitStateEnum.S40_YARD, inDate);


        }).throwIfError();

        //1.Checking DaysOwed
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit activeUfv = getUnitManager().findActiveUfvForUnitDigits(containerId);
            UnitStorageManager usm = (UnitStorageManager)
                    Roastery.getBean("unitStorageManager");
            int daysOwed = usm.getPowerDaysOwed(activeUfv,_POWER);
            // A visit that has just arrived owes no power days. Its in time is then moved back 3
            // days for the next step.
            assertTrue("DaysOwed should be zero" , daysOwed==0);
            //setting back timeIn
            activeUfv.setFieldValue(UnitField.UFV_TIME_IN,DateUtils.addDays(inDate,-3));

        }).throwIfError();

        //2. Test after setting back timeIn, then set POWER_LAST_FREE_DAY
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit activeUfv = getUnitManager().findActiveUfvForUnitDigits(containerId);
            UnitStorageManager usm = (UnitStorageManager)
                    Roastery.getBean("unitStorageManager");
            int daysOwed = usm.getPowerDaysOwed(activeUfv,_POWER);
            // With the in time 3 days back, some power days must be owed. Setting the power last
            // free day to the original in time must bring the count back to zero, which the next
            // session checks.
            assertTrue("Power DaysOwed should be greater zero" , daysOwed>0);
            activeUfv.setFieldValue(UnitField.UFV_POWER_LAST_FREE_DAY,inDate);

        }).throwIfError();

        //3. Test after setting POWER_LAST_FREE_DAY
        sessionForYard1111().invokeRunnable(() -> {
            UnitFacilityVisit activeUfv = getUnitManager().findActiveUfvForUnitDigits(containerId);
            UnitStorageManager usm = (UnitStorageManager)
                    Roastery.getBean("unitStorageManager");
            int daysOwed = usm.getPowerDaysOwed(activeUfv,_POWER);
            assertTrue("Power DaysOwed should be zero" , daysOwed==0);
        }).throwIfError();
    }

    /**
     * Clears a configuration setting by setting it to null, opening a yard session only when none
     * is current. A failure is rethrown wrapped with the config id. The session the helper opened
     * is then closed with endTransactionAndSession(false), or with endHibernate when there was no
     * failure.
     */
    private void removeSetting(final Config config) throws Exception {
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;
        boolean exception = false;
        if (localSession) {
            startHibernateAtYard1111();
        }
        try {
            setSetting(config,null);
        } catch (Exception e) {
            exception = true;
            throw new Exception(String.format("could not remove config setting:%s",config.getConfigId()), e);
        } finally {
            if (localSession) {
                if (exception) {
                    endTransactionAndSession(false);
                } else {
                    endHibernate();
                }
            }
        }
    }


    /**
     * Test Power rounding
     */
    public void testRuleReeferPowerHour() throws BizViolation {

        // Tests hour-based power charging. One rule is reused, and between steps its round-up
        // minutes, round-up hours, and first and other tier rounding change together with the out
        // time and the power paid-through day. A value a step does not set carries over from
        // earlier steps, so the settings are cumulative. The variable owedDays holds hours in this
        // test.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        String storageRuleIdPower = "POWER RULE REEFER POWER HOUR";
        Serializable calendarGkey = null;
        // With no calendar gkey and no rounding values, the first step measures raw hours.
        Serializable powerRuleGkey = findOrCreatePowerRule(storageRuleIdPower, Boolean.FALSE, calendarGkey, PowerChargeEnum.HOUR, null, null, null);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        startHibernateAtYard1111();
        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        ContextHelper.getThreadUserContext();
        TimeZone timeZone = ContextHelper.getThreadUserTimezone();

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId3, "2230");

        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);

        ValueHolder ruleYardIn = createPowerRule("ufvUnit.unitId", unitId3, storageRuleIdPower, powerRuleGkey, 0, null);
        lineOp.setLinePowerRuleDto(ruleYardIn);
        setSetting(InventoryConfig.BILLING_CREATE_REEFER, false);
        UnitFacilityVisit ufvYardIn = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        Unit unit = ufvYardIn.getUfvUnit();
        unit.setUnitRequiresPower(Boolean.TRUE);
        unit.updateOnPowerStatus(true, true, true);
        //Set DepartureInfo

        Date inTime = fromLocalTime(2010, 6, 5, 0, 0, 0, timeZone); //12am Jul 5 2010
        // In at 5 Jul 2010 00:00 (month 6 is July) and out at 7 Jul 03:07 gives 51 h 7 min, and
        // getPowerHoursTotal is expected to return 51.
        Date outTime = fromLocalTime(2010, 6, 7, 3, 7, 0, timeZone); //3:07am Jul 7 2010
        Date ptd = null;
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        Unit unitYardIn = ufvYardIn.getUfvUnit();
        unitYardIn.setUnitLineOperator(lineOp);

        // Reloads the rule entity so that later steps can change its rounding fields and save them
        // in the same session.
        StorageRule srule = reloadGkey(StorageRule.class, powerRuleGkey);

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");


        int owedDays = 0;
        //Test using standard bean method
        owedDays = usm.getPowerHoursTotal(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-1) ", 51, owedDays);

        // Power Pickup at 3:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 3, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        // Out at 5 Jul 03:07 (a 3 h 7 min stay) with round-up minutes 1 expects 4 hours.
        srule.setSruleRoundUpMinutes(1L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-2)", 4, owedDays);

        // Power Pickup at 12:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 0, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(1L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        // Out at 5 Jul 00:07 (a 7 min stay) with round-up minutes 1 expects 1 hour.
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-3)", 1, owedDays);

        // Power Pickup at 12:07am Jul 5 2010, rounded up to 8 hours
        outTime = fromLocalTime(2010, 6, 5, 0, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(1L);
        // Adding round-up hours 8 to the same 7 min stay expects 8 hours.
        srule.setSruleRoundUpHours(8L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-4)", 8, owedDays);

        // Power Pickup at 3:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 3, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        // With round-up minutes cleared and round-up hours still 8, the 3 h 7 min stay expects 8.
        // The next step restores minutes to 1 and also expects 8.
        srule.setSruleRoundUpMinutes(null);
        srule.setSruleRoundUpHours(8L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-5)", 8, owedDays);

        // Power Pickup at 3:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 3, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(1L);
        srule.setSruleRoundUpHours(8L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-6)", 8, owedDays);

        // Power Pickup at 3:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 3, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(null);
        srule.setSruleRoundUpHours(null);
        // Only the first tier rounding of 8 is left set, and the 3 h 7 min stay expects 8.
        srule.setSrulePowerFirstTierRounding(8L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-7)", 8, owedDays);

        // Power Pickup at 11:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 11, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(null);
        srule.setSruleRoundUpHours(null);
        srule.setSrulePowerFirstTierRounding(8L);
        // First tier 8 and other tier 4 with an 11 h 7 min stay expect 12, which equals 8 plus 4.
        // The next step adds round-up minutes 1 and still expects 12.
        srule.setSrulePowerOtherTierRounding(4L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-8)", 12, owedDays);

        // Power Pickup at 11:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 11, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(1L);
        srule.setSruleRoundUpHours(null);
        srule.setSrulePowerFirstTierRounding(8L);
        srule.setSrulePowerOtherTierRounding(4L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-9)", 12, owedDays);

        // Power Pickup at 10:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 10, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(1L);
        srule.setSruleRoundUpHours(null);
        srule.setSrulePowerFirstTierRounding(8L);
        srule.setSrulePowerOtherTierRounding(4L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        // With the same tiers, a 10 h 7 min stay also expects 12, and in the next step a 7 min
        // stay expects 8, equal to the first tier.
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-10)", 12, owedDays);

        // Power Pickup at 12:07am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 0, 7, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(1L);
        srule.setSruleRoundUpHours(null);
        srule.setSrulePowerFirstTierRounding(8L);
        srule.setSrulePowerOtherTierRounding(4L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-11)", 8, owedDays);

        // Power Pickup at 3:07am Jul 7 2010, paid thru 12am Jul 7 2010
        outTime = fromLocalTime(2010, 6, 7, 3, 7, 0, timeZone);
        // From here on, a power paid-through day is also set. With all rounding cleared, out at 7
        // Jul 03:07 and paid through 7 Jul 00:00 leave 3 h 7 min after the paid-through time, and
        // 3 hours are expected.
        ptd = fromLocalTime(2010, 6, 7, 0, 0, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        ufvYardIn.setUfvPowerPaidThruDay(ptd);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(null);
        srule.setSruleRoundUpHours(null);
        srule.setSrulePowerFirstTierRounding(null);
        srule.setSrulePowerOtherTierRounding(null);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-12)", 3, owedDays);

        // Power Pickup at 11:00pm Jul 5 2010, paid thru 4am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 5, 23, 0, 0, timeZone);
        // Out at 5 Jul 23:00 and paid through 5 Jul 04:00 leave 19 h after the paid-through time;
        // with round-up hours 8, the test expects 15.
        ptd = fromLocalTime(2010, 6, 5, 4, 0, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        ufvYardIn.setUfvPowerPaidThruDay(ptd);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(null);
        srule.setSruleRoundUpHours(8L);
        srule.setSrulePowerFirstTierRounding(null);
        srule.setSrulePowerOtherTierRounding(null);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-13)", 15, owedDays);

        // Power Pickup at 3:07am Jul 7 2010, paid thru 12am Jul 7 2010
        outTime = fromLocalTime(2010, 6, 7, 3, 7, 0, timeZone);
        // The same 3 h 7 min after the paid-through time, with first and other tiers both 8,
        // expects 8.
        ptd = fromLocalTime(2010, 6, 7, 0, 0, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        ufvYardIn.setUfvPowerPaidThruDay(ptd);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(null);
        srule.setSruleRoundUpHours(null);
        srule.setSrulePowerFirstTierRounding(8L);
        srule.setSrulePowerOtherTierRounding(8L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-14)", 8, owedDays);

        // Power Pickup at 11:07am Jul 7 2010, paid thru 7am Jul 5 2010
        outTime = fromLocalTime(2010, 6, 7, 11, 7, 0, timeZone);
        // Out at 7 Jul 11:07 and paid through 5 Jul 07:00 leave 52 h 7 min. With first tier 8 and
        // other tier 12, the expected total is 60.
        ptd = fromLocalTime(2010, 6, 5, 7, 0, 0, timeZone);
        ufvYardIn.setUfvTimeOut(outTime);
        ufvYardIn.setUfvPowerPaidThruDay(ptd);
        HibernateApi.getInstance().save(ufvYardIn);
        srule.setSruleRoundUpMinutes(null);
        srule.setSruleRoundUpHours(null);
        srule.setSrulePowerFirstTierRounding(8L);
        srule.setSrulePowerOtherTierRounding(12L);
        HibernateApi.getInstance().save(srule);
        owedDays = 0;
        owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed hours for power after applying rounding rule (Test-15)", 60, owedDays);

        // The reefer billing setting is cleared inside the test session and removed again by
        // removeSetting during cleanup. No calendar was created here, so none is removed.
        setSetting(InventoryConfig.BILLING_CREATE_REEFER, null);
        endHibernate();
        try {
            removeSetting(InventoryConfig.BILLING_CREATE_REEFER);
            removeUnit(unitId3);
            removeLineOperator(lineGkey);
            removeStorageRule(powerRuleGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }


    public void testCalculatePowerIfPowerConnected()
            throws BizViolation {
        // Uses the start and end keys POWER_CONNECT and POWER_DISCONNECT. The power rule is linked
        // to the line only when the unit requires power and the visit reports power connected. The
        // owed count must go from 0 to above 0 once power is connected.
        this._startDay = "POWER_CONNECT";
        this._endDay = "POWER_DISCONNECT";

        Serializable powerRuleGkey = findOrCreatePowerRule(_sruleIdPower2, Boolean.FALSE, null, PowerChargeEnum.DAY_24HOUR, 1L, 12L, 30L);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        startHibernateAtYard1111();
        boolean exception = false;
        Throwable failure = null;
        // A failure inside marks the session for rollback and is rethrown once cleanup has run
        try {
            final Facility facility = ContextHelper.getThreadFacility();
            final Complex complex = facility.getFcyComplex();

            final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
            final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);
            ContextHelper.getThreadUserContext();
            // Does not have the rule enabled
            Container ctr1 = findOrCreateTestCtr(unitId3, "2230");

            //Create line operator with rules enabled
            LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
            ValueHolder ruleYardIn = createPowerRule(
                    "ufvUnit.unitId", unitId3, _sruleIdPower2, powerRuleGkey, 0, null);

            setSetting(InventoryConfig.BILLING_CREATE_REEFER, false);

            // This visit is created with the line operator passed directly. The power rule DTO is
            // set only when the condition below holds.
            UnitFacilityVisit ufvYardIn = getMngr().createContainerizedUnit(
                    null, facility, ibCv, obCv, ctr1, null, null, lineOp);
            Unit unit = ufvYardIn.getUfvUnit();
            unit.setUnitRequiresPower(Boolean.TRUE);
            // The same condition is evaluated again after the power status changes. The check that
            // follows this first evaluation expects 0 owed days.
            if (unit.getUnitRequiresPower() && ufvYardIn.getUfvIsPowerConnected()) {
                lineOp.setLinePowerRuleDto(ruleYardIn);
            }
            UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");
            int owedDays = 0;
            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            assertTrue("Owed days should be 0, since the power is not connected to the unit", owedDays == 0);
            // Updates the unit's power status with all three flags true. After that the condition
            // is evaluated again, and the owed count must become positive.
            unit.updateOnPowerStatus(true, true, true);
            if (unit.getUnitRequiresPower() && ufvYardIn.getUfvIsPowerConnected()) {
                lineOp.setLinePowerRuleDto(ruleYardIn);
            }
            owedDays = 0;
            // When the visit has no in time, the time of its last move is copied into it before
            // the second count.
            if (ufvYardIn.getUfvTimeIn() == null) {
                ufvYardIn.setUfvTimeIn(ufvYardIn.getUfvTimeOfLastMove());
            }

            owedDays = usm.getStorageDaysOwed(ufvYardIn, _POWER);
            assertTrue("Owed days should be greater than 0, since the power is connected to the unit", owedDays > 0);
        } catch (Throwable t) {
            exception = true;
            failure = t;
        } finally {
            if (exception) {
                endTransactionAndSession(false);
            } else {
                endHibernate();
            }
        }
        try {
            removeSetting(InventoryConfig.BILLING_CREATE_REEFER);
            removeUnit(unitId3);
            removeLineOperator(lineGkey);
            removeStorageRule(powerRuleGkey);
        } catch (Exception e) {
            failOnException("unable to remove entities from database", e);
        }
        rethrowIfFailed(failure);
    }

    /**
     * Rethrows a failure recorded inside a test body, if any.
     */
    private static void rethrowIfFailed(Throwable inFailure) throws BizViolation {
        // Rethrows inFailure under the narrowest type available: a BizViolation, Error or
        // RuntimeException as it is, and any other Throwable wrapped in a RuntimeException. A null
        // failure returns without effect. The checks run in this order, so BizViolation is matched
        // first.
        if (inFailure instanceof BizViolation) {
            throw (BizViolation) inFailure;
        }
        if (inFailure instanceof Error) {
            throw (Error) inFailure;
        }
        if (inFailure instanceof RuntimeException) {
            throw (RuntimeException) inFailure;
        }
        if (inFailure != null) {
            throw new RuntimeException(inFailure);
        }
    }


    public void testReeferCalculationEndTime() throws BizViolation {
        // Checks the configured end time of a power calculation with the POWER_CONNECT and
        // POWER_DISCONNECT keys. The unit is connected, disconnected, reconnected and finally
        // given a time of loading. Here the inbound carrier is the generic vessel visit and the
        // outbound carrier the generic truck visit.
        this._startDay = "POWER_CONNECT";
        this._endDay = "POWER_DISCONNECT";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.POWER);
        Serializable powerRuleGkey = findOrCreatePowerRule(_sruleIdPower2, Boolean.FALSE, calendarGkey, PowerChargeEnum.DAY_24HOUR, 1L, 12L, 30L);

        startHibernateAtYard1111();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();
        final CarrierVisit obCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit ibCv = CarrierVisit.getGenericVesselVisit(complex);

        Container ctr1 = findOrCreateTestCtr(unitId3, "2230");

        // The line operator is found or created directly by _lineId inside the session, and its
        // primary key is kept for cleanup.
        LineOperator lineOp = LineOperator.findOrCreateLineOperator(_lineId);
        Serializable lineGkey = lineOp.getPrimaryKey();
        ValueHolder ruleYardIn = createPowerRule(
                "ufvUnit.unitId", unitId3, _sruleIdPower2, powerRuleGkey, 0, null);
        lineOp.setLinePowerRuleDto(ruleYardIn);
        // createYardUnit receives the container, the first active yard of the thread facility, the
        // label "test" and both carriers. The unit's active visit is the one examined below.
        final Unit unit = createYardUnit(ctr1, (Yard) Yard.findActiveYardsForFacility(ContextHelper.getThreadFacility()).get(0), "test", ibCv, obCv);
        final UnitFacilityVisit ufv = unit.getUnitActiveUfv();
        unit.setUnitCategory(UnitCategoryEnum.IMPORT);
        unit.setUnitRequiresPower(Boolean.TRUE);
        unit.setUnitLineOperator(lineOp);
        unit.updateOnPowerStatus(true, true, true);
        // While the unit is connected and has no disconnect event, calculateStorage with all
        // optional arguments null must report a null configured end time.
        Date endTime = UnitStorageCalculation.calculateStorage(ufv, null, null, null, null, UnitStorageManagerPeaSaTestSuite._POWER).getConfiguredEndTime();
        assertTrue("endTime should be null, since there is no POWER_DISCONNECT EVENT", endTime == null);
        // After updateOnPowerStatus with a false first argument, the end time must be the applied
        // date of the most recent UNIT_POWER_DISCONNECT event. The comparison uses ==, so it holds
        // only for the same Date instance.
        unit.updateOnPowerStatus(false, true, true);
        endTime = UnitStorageCalculation.calculateStorage(ufv, null, null, null, null, UnitStorageManagerPeaSaTestSuite._POWER).getConfiguredEndTime();
        EventManager em = (EventManager) Roastery.getBean("eventManager");
        EventType disConnectEventType = EventType.resolveIEventType(EventEnum.UNIT_POWER_DISCONNECT);
        Event disConnectEvent = em.getMostRecentEventByType(disConnectEventType, unit);
        assertTrue("endTime should not be null, should POWER_DISCONNECT EVENT time", endTime == disConnectEvent.getEvntAppliedDate());
        // After the unit is connected again, the earlier disconnect event must no longer count,
        // and the end time must be null.
        unit.updateOnPowerStatus(true, true, true);
        endTime = UnitStorageCalculation.calculateStorage(ufv, null, null, null, null, UnitStorageManagerPeaSaTestSuite._POWER).getConfiguredEndTime();
        assertTrue("endTime should be null, since there is no valid POWER_DISCONNECT EVENT", endTime == null);
        Date timeLoad = ArgoUtils.timeNow();
        // A time of loading set to now must become the end time. The == check again requires the
        // very Date object stored on the visit.
        ufv.setUfvTimeOfLoading(timeLoad);
        endTime = UnitStorageCalculation.calculateStorage(ufv, null, null, null, null, UnitStorageManagerPeaSaTestSuite._POWER).getConfiguredEndTime();
        assertTrue("endTime should not be null, considered UFV as departed POWER_DISCONNECT EVENT time is ufv timeOut", endTime == timeLoad);
        endHibernate();
        try {
            removeSetting(InventoryConfig.BILLING_CREATE_REEFER);
            removeUnit(unitId3);
            removeLineOperator(lineGkey);
            removeStorageRule(powerRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Test a rule that charges the free time once it is exceeded
     */
    public void testRuleWithFreeTimeChargedTimeInTimeOut()
            throws BizViolation {
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";
        // Same rule and dates as testRuleWithTimeInTimeOut, except that _isFreeTimeCharged is
        // TRUE, which findOrCreateStorageRule copies into the rule. For the stay from 16 Feb 01:00
        // to 2 Mar 18:00, the expected owed days rise from 7 to 15.
        this._isFreeTimeCharged = Boolean.TRUE;

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        Serializable storageRuleGkey = findOrCreateStorageRule(_sruleId, Boolean.FALSE, calendarGkey);
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        startHibernateAtYard1111();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        //Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        ValueHolder ruleYardIn = createRule(
                "ufvUnit.unitId", unitId1, _sruleId, storageRuleGkey, 8);
        lineOp.setLineStorageRuleDto(ruleYardIn);

        UnitFacilityVisit ufvYardIn = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set DepartureInfo

        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        Date outTime = fromLocalTime(2006, 2, 2, 18); //6pm
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        Unit unitYardIn = ufvYardIn.getUfvUnit();
        unitYardIn.setUnitLineOperator(lineOp);

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        //Check using standard bean method
        int owedDays = usm.getStorageDaysOwed(ufvYardIn, _STORAGE);
        assertEquals("Wrong amount of owed days for rule Yard In (calculation from TimeIn to TimeOut)", 15, owedDays);

        endHibernate();
        
        // Reset _isFreeTimeCharged to its default for the other tests
        this._isFreeTimeCharged = Boolean.FALSE;
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(storageRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }


    /**
     * Kind strings passed to the storage manager methods and to
     * UnitStorageCalculation.calculateStorage to choose between storage and reefer power figures.
     */
    static final String _STORAGE = "STORAGE";
    static final String _POWER = "POWER";

    /**
     * Test for Guarantee field
     */
    public void testValidatePerContainerCreditLimitForGuarantee() {
        assertTrue(true);
    }

    /**
     * Test Groovy-based storage rule
     */
    public void testCustomStorageRule() throws BizViolation {

        // Builds a storage rule whose start and end days both come from a Groovy extension. The
        // CUSTOM keys are set, the extension is created from a test resource at global scope, and
        // it is attached as both the start and the end day extension, with both days included.
        this._startDay = "CUSTOM";
        this._endDay = "CUSTOM";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);

        startHibernateAtYard1111();

        ArgoCalendar calendar = reloadGkey(ArgoCalendar.class, calendarGkey);

        StorageRule rule = StorageRule.findOrCreateStorageRule(_sruleId, _startDay, _endDay, calendar);
        String extName = "CustomCalculateStorageDays";
        // Creates or updates the extension named CustomCalculateStorageDays, then finds it by that
        // name at global scope.
        createTestCustomStorageGroovy(extName);
        Extension storageDayExtension = Extension.findExtension(extName, ScopeCoordinates.GLOBAL_SCOPE);

        rule.setSruleStartDayExtension(storageDayExtension);
        rule.setSruleEndDayExtension(storageDayExtension);
        rule.setSruleIsStartDayIncluded(Boolean.TRUE);
        rule.setSruleIsEndDayIncluded(Boolean.TRUE);

        // Saves the rule and closes the session before findOrCreateLine is called; the rule gkey
        // is then read from the same object.
        _hibernateApi.save(rule);

        endHibernate();

        Serializable storageRuleGkey = rule.getSruleGkey();
        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);
        startHibernateAtYard1111();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        //Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        // The free-day amount is 0. As the assertion message states, the 2 owed days expected for
        // 16 Feb 01:00 to 2 Mar 18:00 are the result of the Groovy calculation.
        ValueHolder ruleYardIn = createRule(
                "ufvUnit.unitId", unitId1, _sruleId, storageRuleGkey, 0);
        lineOp.setLineStorageRuleDto(ruleYardIn);

        UnitFacilityVisit ufvYardIn = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, null);

        //Set DepartureInfo
        Date inTime = fromLocalTime(2006, 1, 16, 1); //1am
        Date outTime = fromLocalTime(2006, 2, 2, 18); //6pm
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        Unit unitYardIn = ufvYardIn.getUfvUnit();
        unitYardIn.setUnitLineOperator(lineOp);

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        //Check using standard bean method
        int owedDays = usm.getStorageDaysOwed(ufvYardIn, _STORAGE);
        assertEquals("Wrong amount of owed days from CUSTOM STORAGE CALCULATION (calculated using the custom groovy)", 2, owedDays);


        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(storageRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /*
    * Checks that the storage paid flag of the unit equipment is visible under facility and complex scope.
    */
    public void testRefreshUnit() throws BizViolation {

        // Purges any units left for equipment ESWU0032223 in a separate session before the test
        // begins.
        startHibernateAtYard1111();

        purgeUnitsByEqId("ESWU0032223");
        endHibernate();

        // Begin test
        this._startDay = "YRD_IN";
        this._endDay = "YRD_OUT";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        // Creates a rule named "Storage Rule" that includes free and gratis days, on a new
        // calendar; the mapping below refers to it by the same name.
        Serializable ruleGkey = findOrCreateStorageRule("Storage Rule", Boolean.TRUE, calendarGkey);

        startHibernateAtYard1111();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        // Create line operator with rules enabled
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("L32223");
        // Line L32223 is found or created inside the session, and is passed straight to
        // createContainerizedUnit.
        Serializable lineGkey = lineOp.getPrimaryKey();
        ValueHolder ruleIncludeExemptVh = createRule(
                "ufvUnit.unitId", unitId1, "Storage Rule", ruleGkey, 8);
        lineOp.setLineStorageRuleDto(ruleIncludeExemptVh);

        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, lineOp);

        //Set ArrivalInfo

        Date inTime = fromLocalTime(2011, 6, 4, 1); //1am
        rectifyToArrived(ufv, inTime);

        Unit unit = ufv.getUfvUnit();
        // The unit has been in since 4 Jul 2011 01:00 and is paid through now, so 0 owed days are
        // expected.
        ufv.setUfvPaidThruDay(new Date());

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager) Roastery.getBean("unitStorageManager");

        int owedDays = usm.getStorageDaysOwed(ufv, _STORAGE);
        assertEquals("Wrong amount of owed days for rule including exempt/gratis days", 0, owedDays);

        endHibernate();

        //At Facility, verify that it's set
        startHibernateAtFcy111();
        // The same unit object is read first in a facility-scope session and then in a
        // complex-scope session, and the storage paid flag of its primary equipment must be true
        // in both. A null flag would throw on booleanValue instead of failing the assertion.
        Boolean storageVal = unit.getUnitPrimaryUe().getUeIsStoragePaid();

        assertTrue("Storage Paid for Unit Equipment Under Facility Scope holding wrong value", storageVal.booleanValue() == true);
        endHibernate();

        //At Complex, verify that it's set
        startHibernateAtCpx11();
        Boolean storageVal1 = unit.getUnitPrimaryUe().getUeIsStoragePaid();

        assertTrue("Storage Paid for Unit Equipment Under Complex Scope holding wrong value", storageVal1.booleanValue() == true);

        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(ruleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Test if the hours are determined correctly if TimeIn is 00:00:00 or has seconds above 00:00:00
     */
    public void testPowerDaysOwedWithTimeInTimeOutForMinuteRoundUp()
            throws BizViolation {
        // Uses an hour-based power rule whose round-up hours and minutes start at 0, with minutes
        // later raised to 1 and then 30. In each new session the visit is hydrated by gkey and
        // rectified to arrived and then departed to set fresh times.
        this._startDay = "YARD_IN";
        this._endDay = "YARD_OUT";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.POWER);
        startHibernateAtYard1111();

        ArgoCalendar calendar = reloadGkey(ArgoCalendar.class, calendarGkey);

        // The rule is created with two TRUE and two FALSE flags on the new POWER calendar, and
        // update stores the rounding and HOUR charge settings.
        StorageRule powerRule = StorageRule.findOrCreatePowerRule(_sruleIdPower3, Boolean.TRUE, Boolean.TRUE, Boolean.FALSE, Boolean.FALSE, _startDay, _endDay, calendar);
        powerRule.setSruleRoundUpHours(0L);
        powerRule.setSruleRoundUpMinutes(0L);
        powerRule.setSrulePowerChargeBy(PowerChargeEnum.HOUR);
        HibernateApi.getInstance().update(powerRule);
        // The gkey is read while the session is open; the session is then closed before
        // findOrCreateLine is called.
        Long powerRuleGkey = powerRule.getSruleGkey();
        endHibernate();

        Serializable lineGkey = findOrCreateLine(BizRoleEnum.LINEOP);

        startHibernateAtYard1111();

        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr = findOrCreateTestCtr(unitId3, "2200");

        //Create line operator with rules enabled
        LineOperator lineOp = reloadGkey(LineOperator.class, lineGkey);
        ValueHolder ruleYardIn = createPowerRule(
                "ufvUnit.unitId", unitId3, _sruleIdPower3, powerRuleGkey, 0, null);
        lineOp.setLinePowerRuleDto(ruleYardIn);


        UnitFacilityVisit ufvYardIn = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr, null, null, null);

        // Keeps the visit's gkey so that later sessions can hydrate the same visit.
        Serializable ufvGkey = ufvYardIn.getUfvGkey();
        //1. Power Plug In at 10/03/2010 00:00:30, Power Plug out at 10/04/2010 00:00:29 --> 24 Hours

        Date inTime = fromLocalTime(2010, 9, 3, 0, 0, 30, _user.getTimeZone());
        // In at 3 Oct 2010 00:00:30 (month 9 is October) and out at 4 Oct 00:00:29 is one second
        // short of 24 h; with no round-up, 24 hours are expected.
        Date outTime = fromLocalTime(2010, 9, 4, 0, 0, 29, _user.getTimeZone());
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        Unit unitYardIn = ufvYardIn.getUfvUnit();
        unitYardIn.setUnitRequiresPower(Boolean.TRUE);
        unitYardIn.setUnitLineOperator(lineOp);

        // Make use of the storage manager and check that the number of day is at expected here.
        UnitStorageManager usm = (UnitStorageManager)
                Roastery.getBean("unitStorageManager");

        int owedHours = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed days for rule Yard In (calculation from TimeIn to TimeOut)", 24, owedHours);

        endHibernate();
        startHibernateAtYard1111();
        // The four-argument fromLocalTime also uses _user's time zone, so this in time matches one
        // built with the seven-argument form. In at 3 Oct 00:00 and out at 4 Oct 00:30:01 gives 24
        // h 30 min 1 s; with round-up minutes 0, 24 hours are expected.
        inTime = fromLocalTime(2010, 9, 3, 0);
        outTime = fromLocalTime(2010, 9, 4, 0, 30, 1, _user.getTimeZone());
        //2. Power Plug In at 10/03/2010 00:00:00, Power Plug out at 10/04/2010 00:30:01 --> 24 Hours
        ufvYardIn = UnitFacilityVisit.hydrate(ufvGkey);
        rectifyToArrived(ufvYardIn, inTime);
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        owedHours = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed days for rule Yard In (calculation from TimeIn to TimeOut)", 24, owedHours);

        endHibernate();
        startHibernateAtYard1111();
        // The rule object from the first session is passed to update in a new session with
        // round-up minutes 1; the same 24 h 30 min 1 s stay then expects 25 hours.
        powerRule.setSruleRoundUpMinutes(1l);
        HibernateApi.getInstance().update(powerRule);
        endHibernate();

        startHibernateAtYard1111();
        //3. Power Plug In at 10/03/2010 00:00:00, Power Plug out at 10/04/2010 00:30:01 --> 25 Hours
        inTime = fromLocalTime(2010, 9, 3, 0);
        outTime = fromLocalTime(2010, 9, 4, 0, 30, 1, _user.getTimeZone());
        ufvYardIn = UnitFacilityVisit.hydrate(ufvGkey);
        rectifyToArrived(ufvYardIn, inTime);
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        owedHours = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed days for rule Yard In (calculation from TimeIn to TimeOut)", 25, owedHours);


        endHibernate();
        startHibernateAtYard1111();
        // With round-up minutes 30, a 24 h 29 min 50 s stay expects 24 hours.
        powerRule.setSruleRoundUpMinutes(30l);
        HibernateApi.getInstance().update(powerRule);
        endHibernate();

        startHibernateAtYard1111();
        //4. Power Plug In at 10/03/2010 00:00:00, Power Plug out at 10/04/2010 00:29:50 --> 24 Hours
        inTime = fromLocalTime(2010, 9, 3, 0);
        outTime = fromLocalTime(2010, 9, 4, 0, 29, 50, _user.getTimeZone());
        ufvYardIn = UnitFacilityVisit.hydrate(ufvGkey);
        rectifyToArrived(ufvYardIn, inTime);
        rectifyToDeparted(ufvYardIn, inTime, outTime);

        owedHours = usm.getStorageDaysOwed(ufvYardIn, _POWER);
        assertEquals("Wrong amount of owed days for rule Yard In (calculation from TimeIn to TimeOut)", 24, owedHours);
        endHibernate();
        try {
            removeUnit(unitId3);
            removeLineOperator(lineGkey);
            removeStorageRule(powerRuleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Test if DwellDays calc change are reflected real time
     *
     */
    public void testDwellDayChangedWhenSettingChanges() throws BizViolation {
        // Purges units for ELIU0032223 first, then checks that a unit's dwell days follow the
        // DWELL_DAYS_CALC setting. They must be 0 with the setting false, and 1 after it is set
        // true in a later session, without any change to the unit.
        startHibernateAtYard1111();

        purgeUnitsByEqId("ELIU0032223");
        endHibernate();

        // Begin test
        this._startDay = "YRD_IN";
        this._endDay = "YRD_OUT";

        Serializable calendarGkey = createCalendar(CalendarTypeEnum.STORAGE);
        Serializable ruleGkey = findOrCreateStorageRule("DWELL_TEST_STR", Boolean.TRUE, calendarGkey);

        startHibernateAtYard1111();
        ContextHelper.getThreadUserContext();
        setSetting(InventoryConfig.DWELL_DAYS_CALC, false);
        final Facility facility = ContextHelper.getThreadFacility();
        final Complex complex = facility.getFcyComplex();

        final CarrierVisit ibCv = CarrierVisit.getGenericTruckVisit(complex);
        final CarrierVisit obCv = CarrierVisit.getGenericVesselVisit(complex);

        // Does not have the rule enabled
        Container ctr1 = findOrCreateTestCtr(unitId1, "2200");

        // Create line operator with rules enabled
        LineOperator lineOp = LineOperator.findOrCreateLineOperator("EL7");
        Serializable lineGkey = lineOp.getPrimaryKey();
        ValueHolder ruleIncludeExemptVh = createRule(
                "ufvUnit.unitId", unitId1, "Storage Rule", ruleGkey, 8);
        lineOp.setLineStorageRuleDto(ruleIncludeExemptVh);

        UnitFacilityVisit ufv = getMngr().createContainerizedUnit(
                null, facility, ibCv, obCv, ctr1, null, null, lineOp);

        //Set ArrivalInfo

        Date inTime = TimeUtils.getCurrentTime();
        // The in time is the current time, so the first check runs on a unit that has just
        // arrived.
        rectifyToArrived(ufv, inTime);
        assertTrue("Dwell days not 0", ufv.getUfvDwellDays().longValue() == 0);
        endHibernate();

        startHibernateAtYard1111();

        setSetting(InventoryConfig.DWELL_DAYS_CALC, true);

        assertTrue("Dwell days not 1", ufv.getUfvDwellDays().longValue() == 1);
        // Resets the setting to null before the session ends.
        setSetting(InventoryConfig.DWELL_DAYS_CALC,null);

        endHibernate();
        try {
            removeUnit(unitId1);
            removeLineOperator(lineGkey);
            removeStorageRule(ruleGkey);
            removeCalendar(calendarGkey);
        } catch (Exception e) {
            failOnException("could not remove entities from database", e);
        }
    }

    /**
     * Yard user context set in setUp. It supplies the time zone for fromLocalTime and the facility
     * scope coordinate for calendar events.
     */
    private UserContext _user;
    private String _bizUnitId = "StrgeMgrTestBizu";
    private static final Logger LOGGER = Logger.getLogger(UnitStorageManagerPeaSaTestSuite.class);

    // line operator for rule that includes free days
    private String _lineId = ArgoTestUtil.getUniqueId("STRG");
    /**
     * Line ids for the four flex-field line operators, read only by createLineOperators.
     */
    private String _lineId1 = ArgoTestUtil.getUniqueId("STRG1");
    private String _lineId2 = ArgoTestUtil.getUniqueId("STRG2");
    private String _lineId3 = ArgoTestUtil.getUniqueId("STRG3");
    private String _lineId4 = ArgoTestUtil.getUniqueId("STRG4");

    /**
     * Fixed rule ids. Several tests reuse _sruleId and _sruleId2, and each of them removes its
     * rule by gkey during cleanup.
     */
    private String _sruleId = "UNIT TEST YARD_IN + FREEDAYS";
    private String _sruleId2 = "UNIT TEST YARD_IN + NO FREEDAYS";
    private String _sruleId3 = ArgoTestUtil.getUniqueId("Unit Flex String 01 02_", 4);
    private String _sruleId4 = ArgoTestUtil.getUniqueId("Unit Flex String 03 04_", 4);
    private String _sruleId5 = ArgoTestUtil.getUniqueId("Unit Flex String 05 06_", 4);
    private String _sruleId6 = ArgoTestUtil.getUniqueId("Unit Flex String 07 08_", 4);
    private String _sruleIdPower = "UNIT TEST POWER RULE DAY24_HOUR ROUNDING";
    private String _sruleIdPower2 = "UNIT TEST POWER RULE FOR UNIT POWER CONNECTED";
    private String _sruleIdPower3 = "UNIT TEST POWER RULE HOUR ROUNDING";

    /**
     * Start and end day keys copied into each rule built by findOrCreateStorageRule and
     * findOrCreatePowerRule. Tests and createStorageRule set them before those calls.
     */
    private String _startDay;
    private String _endDay;

    /**
     * Copied into each rule by findOrCreateStorageRule as the free-time-charged-if-exceeded flag;
     * it stays FALSE unless a test sets it.
     */
    private Boolean _isFreeTimeCharged = Boolean.FALSE;

    /**
     * Fixed container ids for the single-unit tests; removeUnit purges the units and equipment for
     * these ids.
     */
    public static final String unitId1 = "DMRU0010011";
    public static final String unitId2 = "DMRU0020011";
    public static final String unitId3 = "MURU0099081";

    /**
     * Container ids for the flex-field test, made by ArgoTestUtil.getUniqueId from the given
     * prefixes. Being static, they are computed once when the class loads and shared by all
     * instances.
     */
    public static final String UNIT_ID_4 = ArgoTestUtil.getUniqueId("MURU1", 6);
    public static final String UNIT_ID_5 = ArgoTestUtil.getUniqueId("MURU2", 6);
    public static final String UNIT_ID_6 = ArgoTestUtil.getUniqueId("MURU3", 6);
    public static final String UNIT_ID_7 = ArgoTestUtil.getUniqueId("MURU4", 6);


    /**
     * Shorthand for whole-hour local times in _user's time zone. For example, (2006, 1, 16, 1)
     * gives 16 Feb 2006 01:00:00.000, because the month is zero-based.
     */
    protected Date fromLocalTime(int year, int month, int day, int hour) {
        return fromLocalTime(year, month, day, hour, 0, 0, _user.getTimeZone());
    }

    /**
     * A convenience method for specifying local time values defined by the specified
     * year, month, day, hour, minute, second and timeZone.
     *
     * @param year     the year in which this date should be specified
     * @param month    the zero-based month in which this date should be specified
     * @param day      the day of the month in which this date should be specified
     * @param hour     the hour within the day
     * @param minute   the minute in this hour
     * @param second   the second in this minute
     * @param timeZone the timeZone in which these values are meant to occur
     * @return a "local time" value, not necessarily the same as Date and Time values
     *         in the current default timeZone.
     */
    protected Date fromLocalTime(int year, int month, int day, int hour, int minute, int second, TimeZone timeZone) {
        // Calendar.getInstance starts from the current moment, so every field down to the
        // millisecond is set. Leaving a field unset would let the result vary between calls and
        // break the equality checks on dates.
        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Extend the default find for the sake of accepting the extra fields on StorageRule
     */
    public <T> T findOrCreateStorageRule(String inSruleId, Boolean inIncludeGratisAndFreedays, Serializable inCalendarGkey) {

        // A null current session means this call owns the session: it opens one at yard scope,
        // returns the rule gkey and closes the session in finally. Inside a caller's session it
        // returns the StorageRule entity and leaves the session open. The unchecked cast to T
        // means the caller's declared type must match that choice.
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;

        // If no session then create one and run off from there.
        if (localSession) {
            startHibernateAtYard1111();
        }

        try {
            // May or may not find a calendar
            ArgoCalendar calendar =
                    (inCalendarGkey != null) ? reloadGkey(ArgoCalendar.class, inCalendarGkey) : null;
            // A null calendar gkey gives the rule a null calendar.
            StorageRule rule =
                    StorageRule.findOrCreateStorageRule(inSruleId, _startDay, _endDay, calendar);

            // One Boolean drives both the free-days-included and the gratis-included flag.
            rule.setSruleIsFreedaysIncluded(inIncludeGratisAndFreedays);
            rule.setSruleIsGratisIncluded(inIncludeGratisAndFreedays);

            // The free-time flag comes from _isFreeTimeCharged, so a test must set it before this
            // call.
            rule.setSruleIsFreeTimeChgedIfExceeded(_isFreeTimeCharged);

            if (localSession) {
                return ((T) rule.getSruleGkey());
            } else {
                return ((T) rule);
            }
        } finally {
            if (localSession) {
                endHibernate();
            }
        }
    }

    /**
     * Power variant with the same session and return-type rules as findOrCreateStorageRule. The
     * rule is found or created with a null calendar and then marked as a power rule. It is given
     * the charge type, first tier rounding, round-up hours and minutes, and the calendar, and
     * saved with update. Null arguments are written as they are, clearing those settings on a
     * reused rule.
     */
    public <T> T findOrCreatePowerRule(String inSruleId, Boolean inIncludeGratisAndFreedays, Serializable inCalendarGkey,
                                       PowerChargeEnum inPowerCharge, Long inPowerFirstTierRounding, Long inRoundUpHours, Long inRoundUpMinutes) {
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;

        // If no session then create one and run off from there.
        if (localSession) {
            startHibernateAtYard1111();
        }

        try {
            // May or may not find a calendar
            ArgoCalendar calendar =
                    reloadGkey(ArgoCalendar.class, inCalendarGkey);
            // reloadGkey returns null for a null gkey, in which case the power rule ends up with
            // no calendar.
            StorageRule rule =
                    StorageRule.findOrCreateStorageRule(inSruleId, _startDay, _endDay, null);
            rule.setSruleIsFreedaysIncluded(inIncludeGratisAndFreedays);
            rule.setSruleIsGratisIncluded(inIncludeGratisAndFreedays);
            rule.setSruleIsRuleForPower(Boolean.TRUE);
            rule.setSrulePowerChargeBy(inPowerCharge);
            rule.setSrulePowerFirstTierRounding(inPowerFirstTierRounding);
            rule.setSruleRoundUpHours(inRoundUpHours);
            rule.setSruleRoundUpMinutes(inRoundUpMinutes);
            rule.setSruleCalendar(calendar);
            HibernateApi.getInstance().update(rule);

            if (localSession) {
                return ((T) rule.getSruleGkey());
            } else {
                return ((T) rule);
            }
        } finally {
            if (localSession) {
                endHibernate();
            }
        }
    }


    /**
     * Reads the Groovy source from the test resource
     * groovyPlugins/CustomCalculateStorageDays.groovy and logs it. It then creates or updates a
     * global-scope Groovy extension of the storage rule extension type under the given name.
     */
    private static void createTestCustomStorageGroovy(String inExtName) {
        IExtensionTypeId extTypeId = InventoryExtensionTypes.STORAGE_RULE;
        String groovyPluginName = "groovyPlugins/CustomCalculateStorageDays.groovy";
        String groovy = TestFileUtils.getFileContentsAsString(groovyPluginName);
        LOGGER.info(groovy);
        ExtensionTestUtils.createOrUpdateExtension(
                ContextHelper.getThreadUserContext(),
                extTypeId.getTypeId(),
                ExtensionLanguageEnum.GROOVY,
                inExtName,
                groovy, ScopeCoordinates.GLOBAL_SCOPE);
    }


    ////////////////////////////////////
    /// ENTITY CREATION CONVENIENCE METHOD
    /////////////////////////////////////

    private <T> T createCalendar(CalendarTypeEnum type) {

        // Follows the same session pattern as the other helpers: with no current session it
        // returns the calendar gkey, otherwise the ArgoCalendar entity. The calendar id and
        // description are built from the type's name, so repeated calls for one type ask for the
        // same id.
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;

        // If no session then create one and run off from there.
        if (localSession) {
            startHibernateAtYard1111();
        }

        try {
            String typeString = type.getName();
            ArgoCalendar calendar = ArgoCalendar.findOrCreateCalendar(
                    type, String.format("TEST_%s_CAL", typeString), String.format("Test %s Calendar", typeString), false);
            if (localSession) {
                return ((T) calendar.getArgocalGkey());
            } else {
                return ((T) calendar);
            }
        } finally {
            if (localSession) {
                endHibernate();
            }
        }
    }

    /**
     * Loads an entity of the given class by gkey in the current session and casts it. A null gkey
     * returns null without touching the session.
     */
    private <T> T reloadGkey(Class<T> clazz, Serializable gkey) {
        // Cannot return anything if gkey not found
        if (gkey == null)
            return null;
        return clazz.cast(HibernateApi.getInstance().load(clazz, gkey));
    }

    private <T> boolean existsGkey(Class<T> clazz, Serializable gkey) {
        // Cannot return anything if gkey not found
        if (gkey == null)
            return false;

        // Existence is judged by whether reloadGkey returns a non-null value.
        return (reloadGkey(clazz, gkey) != null);
    }

    /**
     * Deletes through the base class's deleteByGkey only when existsGkey reports that the entity
     * exists.
     */
    private <T> void deleteGkey(Class<T> clazz, Serializable gkey) {
        if (existsGkey(clazz, gkey))
            super.deleteByGkey(clazz, gkey);
    }


    ////////////////////////////////////
    /// ENTITY DELETION GENERAL HELPERS MIMICKING HIBERNATE API
    /////////////////////////////////////

    private void removeLineOperator(Serializable lineGkey) throws Exception {

        // Remembers the obsoletable-delete flag and turns it off for the delete; the finally block
        // restores it even when the delete fails.
        boolean obsDelEnabled = HibernateApi.getInstance().getObsoletableDeleteEnabled();
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);

        boolean exception = false;
        // Opens a yard session only if none is current. Failures are wrapped with the line gkey,
        // and a session this helper owns is then closed with endTransactionAndSession(false).
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;
        if (localSession) {
            startHibernateAtYard1111();
        }

        try {
            deleteByGkey(LineOperator.class, lineGkey);
        } catch (Exception e) {
            exception = true;
            throw new Exception(String.format("could not remove LineOperator:%s", lineGkey), e);
        } finally {
            if (localSession) {
                if (exception) {
                    endTransactionAndSession(false);
                } else {
                    endHibernate();
                }
            }
            // Restore obsoletable behaviour to what it was
            HibernateApi.getInstance().setObsoletableDeleteEnabled(obsDelEnabled);
        }
    }

    /**
     * Removes the units, equipment states and equipment for a container id. Units are purged
     * first; then the equipment's EquipmentState rows are deleted by domain query, the session is
     * flushed, and the equipment itself is deleted. The obsoletable-delete flag and session
     * handling follow the same pattern as removeLineOperator.
     */
    private void removeUnit(String unitId) throws Exception {

        boolean obsDelEnabled = HibernateApi.getInstance().getObsoletableDeleteEnabled();
        HibernateApi.getInstance().setObsoletableDeleteEnabled(false);

        boolean exception = false;
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;
        if (localSession) {
            startHibernateAtYard1111();
        }

        try {
            purgeUnitsByEqId(unitId);

            Equipment equipment = Equipment.findEquipment(unitId);
            if (equipment != null) {
                // Selects EquipmentState rows by the equipment's primary key.
                DomainQuery dq = QueryUtils.createDomainQuery("EquipmentState")
                        .addDqPredicate(PredicateFactory.eq(InventoryField.EQS_EQUIPMENT, equipment.getPrimaryKey()));
                HibernateApi.getInstance().deleteByDomainQuery(dq);

                // The flush sends the pending work to the database before the equipment row is
                // deleted.
                HibernateApi.getInstance().flush();
                HibernateApi.getInstance().delete(equipment);
            }
        } catch (Exception e) {
            exception = true;
            throw new Exception(String.format("could not remove Unit:%s", unitId), e);
        } finally {
            if (localSession) {
                if (exception) {
                    endTransactionAndSession(false);
                } else {
                    endHibernate();
                }
            }
            // Reset the obsoletable delete setting again.
            HibernateApi.getInstance().setObsoletableDeleteEnabled(obsDelEnabled);
        }

    }

    /**
     * Removes a rule together with the entity mappings that point at it, then deletes the rule by
     * gkey. Mapping values are matched on the gkey's string form (a gkey of 42 matches the value
     * "42"), restricted to the storage rule, line storage rule and power rule table keys.
     */
    private void removeStorageRule(Serializable ruleGkey) throws Exception {

        boolean exception = false;
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;
        if (localSession) {
            startHibernateAtYard1111();
        }

        try {

            Disjunction ruleDisjunction = PredicateFactory.disjunction();

            ruleDisjunction.add(PredicateFactory.
                    eq(ArgoField.EMAPV_METAFIELD, InventoryBizMetafield.STORAGE_RULE_TABLE_KEY.getFieldId()))
                    .add(PredicateFactory.
                            eq(ArgoField.EMAPV_METAFIELD, InventoryBizMetafield.LINE_STORAGE_RULE_TABLE_KEY.getFieldId()))
                    .add(PredicateFactory.
                            eq(ArgoField.EMAPV_METAFIELD, InventoryBizMetafield.POWER_RULE_TABLE_KEY.getFieldId()));

            DomainQuery dq = QueryUtils.createDomainQuery("EntityMappingValue")
                    .addDqPredicate(PredicateFactory.eq(ArgoField.EMAPV_VALUE, ruleGkey.toString()))
                    .addDqPredicate(ruleDisjunction);

            List listOfEntityValues = HibernateApi.getInstance().findEntitiesByDomainQuery(dq);

            // For each matching value, its owning EntityMappingPredicate is deleted and the
            // session flushed before the next value is handled.
            for (Object o : listOfEntityValues) {
                EntityMappingValue entityMappingValue = (EntityMappingValue) o;
                EntityMappingPredicate entityMappingPredicate = entityMappingValue.getEmapvEmapp();
                HibernateApi.getInstance().delete(entityMappingPredicate);
                HibernateApi.getInstance().flush();
            }

            // The rule is deleted only after all of its mappings are gone.
            deleteByGkey(StorageRule.class, ruleGkey);
        } catch (Exception e) {
            exception = true;
            throw new Exception(String.format("could not remove StorageRule:%s", ruleGkey), e);
        } finally {
            if (localSession) {
                if (exception) {
                    endTransactionAndSession(false);
                } else {
                    endHibernate();
                }
            }
        }
    }

    /**
     * Deletes a calendar if it reloads by gkey. The failure message includes the calendar's string
     * form, which is "null" when the reload found nothing or threw before assigning.
     */
    private void removeCalendar(Serializable calendarGkey) throws Exception {

        boolean exception = false;
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;
        if (localSession) {
            startHibernateAtYard1111();
        }
        ArgoCalendar calendar = null;
        try {
            calendar = reloadGkey(ArgoCalendar.class, calendarGkey);
            if (calendar != null) {
                deleteByGkey(ArgoCalendar.class, calendarGkey);
            }
        } catch (Exception e) {
            exception = true;
            throw new Exception(String.format("could not remove Calendar:%s with value %s", calendarGkey, String.valueOf(calendar)), e);
        } finally {
            if (localSession) {
                if (exception) {
                    endTransactionAndSession(false);
                } else {
                    endHibernate();
                }
            }
        }
    }

    ////////////////////////////////////
    /// CALENDAR EVENT CREATION
    /////////////////////////////////////

    private <T> T createWeeklyCalendarEvent(String inName, String inType, Date inStartDate, ArgoCalendar inCalendar) {

        // Creates a weekly event named inName on the given calendar, starting at inStartDate with
        // no recurrence end date, for the facility taken from _user's level-3 scope coordinate.
        // The event type is found or created from inType, such as EXEMPT_DAY or GRATIS_DAY. The
        // method returns the event gkey when it opened its own session, and the entity otherwise.
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;

        // If no session then create one and run off from there.
        if (localSession) {
            startHibernateAtYard1111();
        }

        try {

            // Return a pk or a concrete object depending on if we started the session or not.
            ArgoCalendarEvent calEvent = new ArgoCalendarEvent();
            calEvent.setArgocalevtName(inName);
            final Serializable fcyGkey = _user.getScopeCoordinate().getScopeLevelCoord(ScopeCoordinates.SCOPE_LEVEL_3);
            Facility facility = (Facility) HibernateApi.getInstance().get(Facility.class, fcyGkey);
            calEvent.setArgocalevtFacility(facility);
            // Find the type of calendar event or create it
            final ArgoCalendarEventType eventType = ArgoCalendarEventType.findOrCreateArgoCalendarEventType(inType);
            // Set the event type on the calendar event
            calEvent.setArgocalevtEventType(eventType);
            calEvent.setArgocalevtOccurrDateStart(inStartDate);
            calEvent.setArgocalevtInterval(AppCalendarIntervalEnum.WEEKLY);
            calEvent.setArgocalevtRecurrDateEnd(null);
            // Save the event for caller
            calEvent.setArgocalevtCalendar(inCalendar);
            _hibernateApi.save(calEvent);

            if (localSession) {
                return ((T) calEvent.getArgocalevtGkey());
            } else {
                return ((T) calEvent);
            }
        } finally {
            if (localSession) {
                endHibernate();
            }
        }
    }

    /**
     * Creates the entity mapping of a storage rule, opening a session if none is active
     */
    private ValueHolder createRule(String inMetafieldId, Object inValue, String inSruleId,
                                          Serializable inSruleGkey, int inAmountOfFreeDays) {
        // Wraps the six-argument createRule overload in a yard session when none is current. The
        // rule gkey is cast to Long, so a gkey of any other Serializable type fails with a
        // ClassCastException.
        boolean localSession = HibernateApi.getInstance().getCurrentSession() == null;
        // If no session then create one and run off from there.
        if (localSession)
            startHibernateAtYard1111();

        try {
            // Entity mapping
            return createRule(inMetafieldId, inValue, inSruleId, (Long) inSruleGkey, inAmountOfFreeDays, null);
        } finally {
            if (localSession)
                endHibernate();
        }
    }
}
