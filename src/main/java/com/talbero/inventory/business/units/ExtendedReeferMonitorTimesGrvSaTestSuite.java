/*
 * JUnit tests drive the inherited invokeGroovy helper with lists of HH:MM strings and check both
 * the rejections and the monitor times left on reefer yard units. Validation tests pass malformed
 * lists and look, by substring, for a SEVERE message through assertResponseMessage. Success tests
 * first build a unit with createActiveReeferYardUnit, which creates a line with default monitor
 * dates, propagates them to a new unit and then flags that unit for extended monitors. The sort
 * tests also stamp a reefer record at a chosen time of today before calling the groovy. They then
 * expect the four monitor slots to hold the listed times that follow that record time, wrapping
 * round the day.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.test.ArgoTestUtil;
import com.talbero.framework.persistence.hibernate.CarinaPersistenceCallback;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Helpers not defined below, such as invokeGroovy, assertUnitReeferMonitorTimes,
 * startHibernateAtYard1111 and sessionForYard1111, come from BasePropagateReeferRqmntTestCase.
 */
public class ExtendedReeferMonitorTimesGrvSaTestSuite extends BasePropagateReeferRqmntTestCase {

	@SuppressWarnings("deprecation")
	public ExtendedReeferMonitorTimesGrvSaTestSuite(String inS) {
		super(inS);
	}

	/**
	 * JUnit 3 style entry point: TestSuite collects every public method whose name starts with
	 * test by reflection.
	 */
	public static Test suite() {
		return (new TestSuite(ExtendedReeferMonitorTimesGrvSaTestSuite.class));
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	
	/**
	 * An empty list creates no unit, and the call must fail with a SEVERE message containing the
	 * text below.
	 */
	public void testExtGrvValidations1() {

		final String ERROR_MSG = "Propagate can't be done since there are no valid extended Times given in groovy";
		final List<String> EXTENDED_TIMES = new ArrayList<String>();

		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrue(mc.hasError());
		assertResponseMessage(mc, MessageLevel.SEVERE, ERROR_MSG);
	}
	
	
	/**
	 * A value without a colon must be rejected as not being in HH:MM form.
	 */
	public void testExtGrvValidations2() {

		final String ERROR_MSG = "Propagate can't be done. Time entered [25] is invalid.Please enter HH:MM format";
		final List<String> EXTENDED_TIMES = new ArrayList<String>();
		
		EXTENDED_TIMES.add("25");
		
        MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrue(mc.hasError());
		assertResponseMessage(mc, MessageLevel.SEVERE, ERROR_MSG);
	}
	
	
	/**
	 * 25:00 has the right shape, so this failure must come from the hour range check, which allows
	 * at most 23.
	 */
	public void testExtGrvValidations3() {

		final String ERROR_MSG = "Propagate can't be done. Time entered [25:00] is invalid.Maximum allowed hours are 23";
		final List<String> EXTENDED_TIMES = new ArrayList<String>();

		EXTENDED_TIMES.add("25:00");

		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrue(mc.hasError());
		assertResponseMessage(mc, MessageLevel.SEVERE, ERROR_MSG);
	}
	
	
	/**
	 * 23 is a valid hour, so this failure must come from the minute value 65 being above 59.
	 */
	public void testExtGrvValidations4() {

		final String ERROR_MSG = "Propagate can't be done. Time entered [23:65] is invalid.Maximum allowed Minutes are 59";
		final List<String> EXTENDED_TIMES = new ArrayList<String>();

		EXTENDED_TIMES.add("23:65");

		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrue(mc.hasError());
		assertResponseMessage(mc, MessageLevel.SEVERE, ERROR_MSG);
	}
	
	
	
	
	/**
	 * With one time, the first slot should hold it and the other three should be null; 200 matches
	 * the value given to the line in createActiveReeferYardUnit.
	 */
	public void testExtGrvWithOneExtTime()
	{
		final String LINE_ID_01 = ArgoTestUtil.getUniqueId("LN", 5);
		final String CTR_ID_01 = ArgoTestUtil.getUniqueId("RFRU", 5);

		Serializable ufvGkey = createActiveReeferYardUnit(CTR_ID_01, LINE_ID_01);
		final List<String> EXTENDED_TIMES = new ArrayList<String>();
		
		EXTENDED_TIMES.add("02:30");
		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrueResponseSuccess(mc);
		
		assertUnitReeferMonitorTimes(new Serializable[] {ufvGkey}, EXTENDED_TIMES.get(0), null, null, null, 200);
	}
	
	
	
	public void testExtGrvWithTwoExtTimes()
	{
		final String LINE_ID_01 = ArgoTestUtil.getUniqueId("LN", 5);
		final String CTR_ID_01 = ArgoTestUtil.getUniqueId("RFRU", 5);

		Serializable ufvGkey = createActiveReeferYardUnit(CTR_ID_01, LINE_ID_01);
		
		final List<String> EXTENDED_TIMES = new ArrayList<String>();
		
		EXTENDED_TIMES.add("03:30");
		EXTENDED_TIMES.add("04:30");
		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrueResponseSuccess(mc);
		
		assertUnitReeferMonitorTimes(new Serializable[] {ufvGkey}, EXTENDED_TIMES.get(0), EXTENDED_TIMES.get(1), null, null, 200);
	}

	
	public void testExtGrvWithThreeExtTimes()
	{
		final String LINE_ID_01 = ArgoTestUtil.getUniqueId("LN", 5);
		final String CTR_ID_01 = ArgoTestUtil.getUniqueId("RFRU", 5);

		Serializable ufvGkey = createActiveReeferYardUnit(CTR_ID_01, LINE_ID_01);
		
		final List<String> EXTENDED_TIMES = new ArrayList<String>();
		EXTENDED_TIMES.add("03:30");
		EXTENDED_TIMES.add("04:30");
		EXTENDED_TIMES.add("08:30");
		
		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrueResponseSuccess(mc);
		
		assertUnitReeferMonitorTimes(new Serializable[] {ufvGkey}, EXTENDED_TIMES.get(0), EXTENDED_TIMES.get(1), EXTENDED_TIMES.get(2), null, 200);
	}
	
	
	
	/**
	 * Four times fill every slot in list order; 17:59 shows that afternoon hours and the top
	 * minute are accepted.
	 */
	public void testExtGrvWithFourExtTimes()
	{
		final String LINE_ID_01 = ArgoTestUtil.getUniqueId("LN", 5);
		final String CTR_ID_01 = ArgoTestUtil.getUniqueId("RFRU", 5);

		Serializable ufvGkey = createActiveReeferYardUnit(CTR_ID_01, LINE_ID_01);
		final List<String> EXTENDED_TIMES = new ArrayList<String>();
		
		EXTENDED_TIMES.add("03:30");
		EXTENDED_TIMES.add("04:30");
		EXTENDED_TIMES.add("09:30");
		EXTENDED_TIMES.add("17:59");
		
		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrueResponseSuccess(mc);
		
		assertUnitReeferMonitorTimes(new Serializable[] {ufvGkey}, EXTENDED_TIMES.get(0), EXTENDED_TIMES.get(1), EXTENDED_TIMES.get(2), EXTENDED_TIMES.get(3), 200);
	}
	
	
	/**
	 * Last record at 11:00 with times from 01:00 to 16:00 in three-hour steps: the first later
	 * time is 13:00 at index 4. The expected slots are 13:00, 16:00, then 01:00 and 04:00 after
	 * wrapping, which are indexes 0, 1, 4 and 5, passed in list order.
	 */
	public void testExtGrvSortMonitorTimes01()
	{
		Serializable[] ufvGkeys = new Serializable[1];
		final String LINE_ID_01 = ArgoTestUtil.getUniqueId("LN", 5);
		final String CTR_ID_01 = ArgoTestUtil.getUniqueId("RFRU", 5);

		ufvGkeys[0] = createActiveReeferYardUnit(CTR_ID_01, LINE_ID_01);
		
		
		Date lastRecordTime = updateUnitLastRecordTime(ufvGkeys[0], "11:00");
		final List<String> EXTENDED_TIMES = new ArrayList<String>();
		
		EXTENDED_TIMES.add("01:00");
		EXTENDED_TIMES.add("04:00");
		EXTENDED_TIMES.add("07:00");
		EXTENDED_TIMES.add("10:00");
		EXTENDED_TIMES.add("13:00");
		EXTENDED_TIMES.add("16:00");
		
		startHibernateAtYard1111();
		
		int lastIndex = findMatchIndexOfExtendedTime(EXTENDED_TIMES, lastRecordTime);
		
		endHibernate();
		
		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrueResponseSuccess(mc);
		
		assertUnitReeferMonitorTimes(ufvGkeys, EXTENDED_TIMES.get(0), EXTENDED_TIMES.get(1), EXTENDED_TIMES.get(4), EXTENDED_TIMES.get(5), 200);
	}
	
	
	/**
	 * Last record at 14:00: only 16:00 (index 5) is later, so wrapping adds 01:00, 04:00 and
	 * 07:00, which gives the expected indexes 0, 1, 2 and 5.
	 */
	public void testExtGrvSortMonitorTimes02()
	{
		Serializable[] ufvGkeys = new Serializable[1];
		final String LINE_ID_01 = ArgoTestUtil.getUniqueId("LN", 5);
		final String CTR_ID_01 = ArgoTestUtil.getUniqueId("RFRU", 5);

		ufvGkeys[0] = createActiveReeferYardUnit(CTR_ID_01, LINE_ID_01);
		
		
		Date lastRecordTime = updateUnitLastRecordTime(ufvGkeys[0], "14:00");
		final List<String> EXTENDED_TIMES = new ArrayList<String>();
		
		EXTENDED_TIMES.add("01:00");
		EXTENDED_TIMES.add("04:00");
		EXTENDED_TIMES.add("07:00");
		EXTENDED_TIMES.add("10:00");
		EXTENDED_TIMES.add("13:00");
		EXTENDED_TIMES.add("16:00");
		
		startHibernateAtYard1111();
		
		int lastIndex = findMatchIndexOfExtendedTime(EXTENDED_TIMES, lastRecordTime);
		
		endHibernate();
		
		MessageCollector mc = invokeGroovy(EXTENDED_TIMES);
		assertTrueResponseSuccess(mc);
		
		assertUnitReeferMonitorTimes(ufvGkeys, EXTENDED_TIMES.get(0), EXTENDED_TIMES.get(1), EXTENDED_TIMES.get(2), EXTENDED_TIMES.get(5), 200);
	}

	
	/**
	 * Converts the strings to dates on today's calendar day, then returns 0 when the last record
	 * is not from today, or otherwise the index of the first date after it.
	 */
	private int findMatchIndexOfExtendedTime(List<String> inExtTimes, Date inLastTime)
	{
		Date[] extendDates = getExtendedDateForTimes(inExtTimes);
		
		return calculateMonitorDatesForLastRecordTime(inLastTime, Arrays.asList(extendDates));
	}
	
	
	
	/**
	 * Creates a new reefer record for the unit behind the visit key, inside a session opened and
	 * closed here, and returns the record's time.
	 */
	private Date updateUnitLastRecordTime(Serializable inUfvGkey, String inHHMM)
	{
		Date lastRecordTime = null;
		startHibernateAtYard1111();

		UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
		Unit unit = ufv.getUfvUnit();
		ReeferRecord reeferRecord = ReeferRecord.createReeferRecord(unit);

		// With a null argument the record keeps the time createReeferRecord gave it, and that time
		// is returned.
		if (inHHMM != null)
		{
			String[] exTimeStr = StringUtils.split(inHHMM, ":");
			TimeZone tz = ContextHelper.getThreadUserTimezone();
			// Both parts are parsed with no checks, so the argument must be exactly HH:MM with
			// numeric parts.
			Date toRecordTime = getCurrentDateWithHoursAndTime(tz, Integer.parseInt(exTimeStr[0]), Integer.parseInt(exTimeStr[1]));
			
			reeferRecord.setRfrecTime(toRecordTime);
		}
		lastRecordTime = reeferRecord.getRfrecTime();

		endHibernate();
		
		return lastRecordTime;
	}
	
	
	
	/**
	 * Passes if any message at the given level contains the text as a substring of its toString;
	 * with no messages at that level the assertion fails.
	 */
	private void assertResponseMessage(MessageCollector inMc, MessageLevel inMsgLevel, String inResponseMsg)
	{
		List<UserMessage> messages = inMc.getMessages(inMsgLevel);
		boolean isinResponseMsgContains = false;
		for (UserMessage um : messages)
		{
			if (um.toString().contains(inResponseMsg)) 
			{
				isinResponseMsgContains=true;
			}
		}
		assertTrue("Response status[" + inMsgLevel + "] does not contain expected msg" + inResponseMsg, isinResponseMsgContains);
	}
	

	/**
	 * Runs in one transaction and sets the extended time monitors flag to TRUE on each unit's
	 * goods reefer requirements.
	 */
	private void updateUnitExtendedMonitorsFlag(Serializable[] inUfvGkeys) {
		sessionForYard1111().invoke(new CarinaPersistenceCallback() {
			@SuppressWarnings("synthetic-access")
			@Override
			protected void doInTransaction() {
				for (Serializable ufvGkey : inUfvGkeys) {
					UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(ufvGkey);
					Unit unit = ufv.getUfvUnit();
					GoodsBase unitGoods = unit.getUnitGoods();
					// Failing here names the unit instead of failing with a NullPointerException
					// on the next line.
					TestCase.assertNotNull("Unit Goods is null for unit [" + unit.getUnitId() + "]", unitGoods);
					ReeferRqmnts gdsRfrRqmnts = unitGoods.getGdsReeferRqmnts();
					gdsRfrRqmnts.setRfreqExtendedTimeMonitors(Boolean.TRUE);
				}
			}
		});
	}
	

	
	/**
	 * Builds a line and a yard reefer unit, checks that propagation from the line to the unit
	 * succeeds, and only then flags the unit for extended monitors; returns the unit facility
	 * visit key.
	 */
	private Serializable createActiveReeferYardUnit(String inCtrId, String inLineId)
	{
		Date[] monitorDates = new Date[4];
		Serializable[] lineGkeys = new Serializable[2];
		Serializable[] ufvGkeys = new Serializable[1];
		// Fills the four line defaults from hours 1, 2, 3 and 4 through the inherited helper.
		createMonitorDatesForHoursTime(monitorDates, 1, 2, 3, 4);

		lineGkeys[0] = findOrCreateLineWithReeferDefaults(inLineId, monitorDates[0], monitorDates[1], monitorDates[2], monitorDates[3], 200);

		/*
		 * ----------------------------------------------- Unit without Goods and
		 * reefer requirements
		 * ----------------------------------------------- Now Create unit without
		 * goods and reefer requirements, after propagate it should assign the line
		 * default monitor dates to unit
		 */
		ufvGkeys[0] = createYardReeferUnitForLine(inCtrId, inLineId);
		assertPropagateSuccess(new Serializable[]
		{ ufvGkeys[0] }, lineGkeys[0]);

		updateUnitExtendedMonitorsFlag(ufvGkeys);
		return ufvGkeys[0];
	}
	
	
	/**
	 * The array has at least four entries, so with fewer than four times the remaining entries
	 * stay null; with more it has one entry per time.
	 */
	private Date[] getExtendedDateForTimes(List<String> inExtTimes)
	{
		int extTimesLength = inExtTimes.size();
		int extDatesLength = extTimesLength > 4 ? extTimesLength : 4;
		Date[] extDates = new Date[extDatesLength];
		
		TimeZone tz = ContextHelper.getThreadUserTimezone();
		for (int i = 0; i < extTimesLength; i++)
		{
			// Each string must contain a colon and numeric parts, otherwise indexing or parseInt
			// throws.
			String[] exTimeStr = StringUtils.split(inExtTimes.get(i), ":");
			extDates[i] = getCurrentDateWithHoursAndTime(tz, Integer.parseInt(exTimeStr[0]), Integer.parseInt(exTimeStr[1]));
		}

		return extDates;
	}

	
	/**
	 * Keeps today's date, seconds and milliseconds in the given zone and replaces only hour and
	 * minute. Because AM is set with the 12-hour HOUR field, a lenient calendar reads it as hour
	 * of day: 16 gives 16:00, not 04:00 PM of another day.
	 */
	private Date getCurrentDateWithHoursAndTime(TimeZone inTz, int inHours, int inMinutes)
	{
		Calendar currentDateCal = Calendar.getInstance(inTz);
		currentDateCal.set(Calendar.HOUR, inHours);
		currentDateCal.set(Calendar.MINUTE, inMinutes);
		currentDateCal.set(Calendar.AM_PM, Calendar.AM);
		
		return currentDateCal.getTime();
	}

	
	

	/**
	 * Returns 0 when the last record is on a different day from now in the thread user's timezone;
	 * otherwise it returns the index from getMonitoredIndex.
	 */
	private int calculateMonitorDatesForLastRecordTime(Date inLastRecordTime, List<Date> inExtMonitorDates) {
		
		new ArrayList<Date>(4);
		TimeZone _tz = ContextHelper.getThreadUserTimezone();
		Calendar cal = Calendar.getInstance(_tz);
		cal.setTime(inLastRecordTime);
		//if lastrecord time other than current date then make first reading is due now
		if(!DateUtil.isSameDay(inLastRecordTime, Calendar.getInstance(_tz).getTime(),_tz))
		{
			return 0;
		}
		
		return getMonitoredIndex(inLastRecordTime,inExtMonitorDates);
	}

	/**
	 * Returns the index of the first date strictly after the last record; a date equal to it does
	 * not count. When no date is later, it returns the list size, one past the last index. For
	 * example, with 14:00 against 01:00 to 16:00 in three-hour steps, it returns 5.
	 */
	private int getMonitoredIndex(Date inLastRecordTime, List<Date> inExtMonitorDates)
	{
		int extMonitorTimesSize = inExtMonitorDates.size();
	
		// Only the ordering of the times matters here.
		long lastRecordTimeMillis = inLastRecordTime.getTime();
		
		for (int i = 0; i < extMonitorTimesSize; i++)
		{
			// Last record time is compared with the monitor dates to get the next monitor time
			long extMonitorTimeInMillis = inExtMonitorDates.get(i).getTime();
			if (lastRecordTimeMillis < extMonitorTimeInMillis)
			{
				// Index of the first monitor time after the last record time
				return i;
			}
		}
		
		return extMonitorTimesSize;
	}
	
	
	private final static Logger LOGGER = Logger.getLogger(ExtendedReeferMonitorTimesGrvSaTestSuite.class);
}
