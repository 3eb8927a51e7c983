package com.talbero.inventory.util;

import com.talbero.framework.test.BaseTestCase;
import com.talbero.framework.util.DateUtil;
import com.talbero.framework.util.LogUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class InventoryUtilSaTestSuite extends BaseTestCase {
    public InventoryUtilSaTestSuite(String inName) {
        super(inName);
    }

    public static Test suite() {
        return new TestSuite(InventoryUtilSaTestSuite.class);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        // Set the log level for this class.
        LogUtils.setLogLevel(getClass(), Level.INFO);
    }

    /**
     * The in time is the instant the PST calendar resolves to. The out time is passed through
     * getUTCTimestampFromLocal. The test asserts the converted out time is not before the in time,
     * although its local minute is 30 earlier.
     */
    public void testUfvTimeInVsTimeOut() {
        TimeZone timeZone = TimeZone.getTimeZone("PST");
        // The chosen day and hour fall in the hour that repeats when daylight saving ends in this
        // zone, so the local time is ambiguous.
        Calendar timeIn = InventoryUtilSaTestSuite.createCalendar(2017, NOV, 5, 1, 45, timeZone);
        // Thirty minutes before timeIn on the same local clock.
        Calendar timeOut = InventoryUtilSaTestSuite.createCalendar(2017, NOV, 5, 1, 15, timeZone);


        Date ufvTimIn = timeIn.getTime();
        // Only the out time is shifted; the in time keeps the instant the calendar resolved to.
        Date ufvTimOut = DateUtil.getUTCTimestampFromLocal(timeZone, timeOut.getTime());

        LOGGER.info("Time In " + ufvTimIn);
        LOGGER.info("Time Out " + ufvTimOut);

        assertFalse(DateUtil.javaOrSqlDateBefore(ufvTimOut,ufvTimIn));
    }

    // ------------------------------------------------------------------------
    // STATIC AID METHODS
    // ------------------------------------------------------------------------

    /**
     * Create a non-lenient calendar using a fully qualified month, day, hour, minute,
     * and time zone. The second and millisecond fields are always set to zero.
     *
     * @param inYear       The year in which to create the new date (e.g. <code>2004</code>)
     * @param inMonth      The <em>fully qualified</em> month in which to create the new date
     *                     (e.g. <code>Calendar.OCTOBER</code>)
     * @param inDay        The day of month on which to create the new date (e.g. <code>29</code>)
     * @param inHour       The hour of day on which to create the new date from 0 to 23 (e.g.
     *                     <code>19</code> means 7:00 PM)
     * @param inMinute     The minute of hour on which to create the new date from 0 to 59 (e.g.
     *                     <code>12</code> means 12 minutes past the hour)
     * @param inTimeZone   The {@linkplain TimeZone} instance IN which the date-time fields
     *                     are set <u>(NOT</u> in which to create the date)
     *
     * @return A fully qualified {@link Calendar}
     */
    private static Calendar createCalendar(int inYear,
                                           int inMonth,
                                           int inDay,
                                           int inHour,
                                           int inMinute,
                                           TimeZone inTimeZone) {
        // Create a calendar with the specified time zone.
        Calendar calendar = Calendar.getInstance(inTimeZone);


        // Non-lenient, so an out-of-range field, such as day 31 in November, throws when the time
        // is computed instead of rolling into the next month.
        calendar.setLenient(false);

        calendar.set(Calendar.YEAR, inYear);
        calendar.set(Calendar.MONTH, inMonth);
        calendar.set(Calendar.DAY_OF_MONTH, inDay);
        calendar.set(Calendar.HOUR_OF_DAY, inHour);
        calendar.set(Calendar.MINUTE, inMinute);
        // Cleared because getInstance starts from the current time, which would leave its seconds
        // and milliseconds in place.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar;
    }

    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(InventoryUtilSaTestSuite.class);

    /**
     * Calendar months are zero-based, so November is 10.
     */
    private static final int NOV = 10;
}
