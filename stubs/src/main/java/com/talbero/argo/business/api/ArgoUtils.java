/*
 * Static helpers that take the time from the host clock and the calendar from the thread user's
 * time zone, falling back to the JVM default when that is null. Most day and week bounds come from
 * daysAgo, which sets local midnight a given number of days back; the start and end helpers then
 * add calendar units and subtract one millisecond. The remaining helpers join strings, split
 * lists, filter flex-field changes by field-id prefix, chain messages into a violation, and delete
 * through the persistence API. A thread-local flag marks a system-internal update; because it is
 * per thread, it must be cleared on the same thread that set it.
 */
package com.talbero.argo.business.api;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.WeekdayEnum;
import com.talbero.argo.business.snx.AbstractPropertyResolverProvider;
import com.talbero.argo.business.snx.IPropertyResolver;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChange;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.portal.query.PredicateIntf;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.util.AtomizedEnum;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.UserMessage;
import com.talbero.framework.util.time.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Stand-in for the host framework: general helpers of the host. Times come from the host clock and the user context's
 * time zone; deletes go to the stand-in persistence.
 */
public class ArgoUtils {

  private static final ThreadLocal<Boolean> SYSTEM_INTERNAL_UPDATE = new ThreadLocal<Boolean>();

  private ArgoUtils() {
  }

  // time

  public static Date timeNow() {
    return TimeUtils.getCurrentTime();
  }

  public static long timeNowMillis() {
    return TimeUtils.getCurrentTimeMillis();
  }

  private static TimeZone userTimeZone() {
    TimeZone tz = ContextHelper.getThreadUserTimezone();
    return tz == null ? TimeZone.getDefault() : tz;
  }

  public static Date truncate(Date inDate, int inField) {
    if (inDate == null) {
      return null;
    }
    Calendar cal = Calendar.getInstance(userTimeZone());
    cal.setTime(inDate);
    switch (inField) {
      case Calendar.YEAR:
        cal.set(Calendar.MONTH, 0);
      case Calendar.MONTH:
        cal.set(Calendar.DAY_OF_MONTH, 1);
      case Calendar.DATE:
        cal.set(Calendar.HOUR_OF_DAY, 0);
      case Calendar.HOUR_OF_DAY:
      case Calendar.HOUR:
        cal.set(Calendar.MINUTE, 0);
      case Calendar.MINUTE:
        cal.set(Calendar.SECOND, 0);
      default:
        cal.set(Calendar.MILLISECOND, 0);
    }
    return cal.getTime();
  }

  public static Date getLocalTimeStartOfDay(Date inDate) {
    return truncate(inDate, Calendar.DATE);
  }

  /** Today (in the user's time zone) at the given hour and minute. */
  public static Date getCurrentDateWithHoursAndTime(int inHours, int inMinutes) {
    Calendar cal = Calendar.getInstance(userTimeZone());
    cal.setTime(truncate(timeNow(), Calendar.DATE));
    cal.set(Calendar.HOUR_OF_DAY, inHours);
    cal.set(Calendar.MINUTE, inMinutes);
    return cal.getTime();
  }

  /** A date before the earliest reasonable date is no valid date: null. */
  public static Date getValidDate(Date inDate) {
    return inDate == null || inDate.before(TimeUtils.EARLIEST_REASONABLE_DATE) ? null : inDate;
  }

  /** Whether the range [start1, end1] lies within [start2, end2]; a null end is open. */
  public static boolean datesInRange(Date inStart1, Date inEnd1, Date inStart2, Date inEnd2, TimeZone inTimeZone) {
    return (inStart2 == null || inStart1 != null && !inStart1.before(inStart2))
        && (inEnd2 == null || inEnd1 != null && !inEnd1.after(inEnd2));
  }

  public static String formatDateWithTimeZone(Date inDate) {
    if (inDate == null) {
      return null;
    }
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm z");
    format.setTimeZone(userTimeZone());
    return format.format(inDate);
  }

  private static Calendar daysAgo(TimeZone inTimeZone, int inDaysAgo) {
    Calendar cal = Calendar.getInstance(inTimeZone == null ? userTimeZone() : inTimeZone);
    cal.setTime(timeNow());
    cal.add(Calendar.DATE, -inDaysAgo);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    return cal;
  }

  public static Date getTimeForStartOfDay(TimeZone inTimeZone, int inDaysAgo) {
    return daysAgo(inTimeZone, inDaysAgo).getTime();
  }

  public static Date getTimeForEndOfDay(TimeZone inTimeZone, int inDaysAgo) {
    Calendar cal = daysAgo(inTimeZone, inDaysAgo);
    cal.add(Calendar.DATE, 1);
    cal.add(Calendar.MILLISECOND, -1);
    return cal.getTime();
  }

  public static Date getTimeForStartOfWeek(TimeZone inTimeZone, int inWeeksAgo) {
    Calendar cal = daysAgo(inTimeZone, 7 * inWeeksAgo);
    cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
    return cal.getTime();
  }

  public static Date getTimeForEndOfWeek(TimeZone inTimeZone, int inWeeksAgo) {
    Calendar cal = Calendar.getInstance(inTimeZone == null ? userTimeZone() : inTimeZone);
    cal.setTime(getTimeForStartOfWeek(inTimeZone, inWeeksAgo));
    cal.add(Calendar.DATE, 7);
    cal.add(Calendar.MILLISECOND, -1);
    return cal.getTime();
  }

  public static WeekdayEnum getDayOfWeek(TimeZone inTimeZone, int inDaysAgo) {
    int day = daysAgo(inTimeZone, inDaysAgo).get(Calendar.DAY_OF_WEEK);
    return (WeekdayEnum) WeekdayEnum.getEnumList().get(day - 1);
  }

  /** Matches the field's times within the days from inFirstDaysAgo back to inLastDaysAgo, both whole days. */
  public static PredicateIntf createDayRangePredicate(MetafieldId inField, TimeZone inTimeZone, int inFirstDaysAgo, int inLastDaysAgo) {
    return PredicateFactory.between(inField, getTimeForStartOfDay(inTimeZone, Math.max(inFirstDaysAgo, inLastDaysAgo)),
        getTimeForEndOfDay(inTimeZone, Math.min(inFirstDaysAgo, inLastDaysAgo)));
  }

  // strings and collections

  public static boolean isEmpty(String inString) {
    return inString == null || inString.trim().length() == 0;
  }

  public static boolean isNotEmpty(String inString) {
    return !isEmpty(inString);
  }

  public static String createStringFromSetValues(Collection inValues, String inSeparator) {
    StringBuilder sb = new StringBuilder();
    for (Object o : inValues) {
      if (sb.length() > 0) {
        sb.append(inSeparator);
      }
      sb.append(o);
    }
    return sb.toString();
  }

  public static Set<String> getDynamicCreateAsSet(String[] inSettings) {
    Set<String> set = new HashSet<String>();
    for (String s : inSettings) {
      if (s != null) {
        set.add(s.trim().toUpperCase());
      }
    }
    return set;
  }

  public static <T> List<List<T>> divideIntoBuckets(int inBucketSize, List<T> inList) {
    List<List<T>> buckets = new ArrayList<List<T>>();
    for (int i = 0; i < inList.size(); i += inBucketSize) {
      buckets.add(new ArrayList<T>(inList.subList(i, Math.min(i + inBucketSize, inList.size()))));
    }
    return buckets;
  }

  public static String getEnumDefaultLabel(AtomizedEnum inEnum) {
    return inEnum == null ? null : inEnum.getName();
  }

  /** A money amount as text with two decimals. */
  public static Object getMoneyValue(Object inValue) {
    if (inValue instanceof Number) {
      return new DecimalFormat("0.00").format(((Number) inValue).doubleValue());
    }
    return inValue;
  }

  public static String loadClasspathFileAsString(String inPath) {
    InputStream in = ArgoUtils.class.getClassLoader().getResourceAsStream(inPath.startsWith("/") ? inPath.substring(1) : inPath);
    if (in == null) {
      return null;
    }
    try {
      java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n = in.read(buf); n > 0; n = in.read(buf)) {
        out.write(buf, 0, n);
      }
      return out.toString("UTF-8");
    } catch (IOException e) {
      throw new IllegalStateException(e);
    } finally {
      try {
        in.close();
      } catch (IOException ignored) {
      }
    }
  }

  /** The text of a query without its date parameters, which differ from run to run. */
  public static String getQueryTextWithoutDatePars(DomainQuery inQuery) {
    return String.valueOf(inQuery).replaceAll("\\w{3} \\w{3} \\d{2} \\d{2}:\\d{2}:\\d{2} \\w+ \\d{4}", "");
  }

  // field changes

  /** The changes of flex fields whose field id starts with the prefix (e.g. "unitFlex"). */
  public static List<FieldChange> getFlexFieldChanges(FieldChanges inChanges, String inPrefix) {
    List<FieldChange> list = new ArrayList<FieldChange>();
    for (Iterator<FieldChange> it = inChanges.getIterator(); it.hasNext(); ) {
      FieldChange fc = it.next();
      if (fc.getMetafieldId().getFieldId().startsWith(inPrefix)) {
        list.add(fc);
      }
    }
    return list;
  }

  /** The event flex field values among the changes (fields whose id starts with "evntFlex"), by field id. */
  public static Map getEventFlexFields(FieldChanges inChanges) {
    Map<MetafieldId, Object> map = new HashMap<MetafieldId, Object>();
    for (FieldChange fc : getFlexFieldChanges(inChanges, "evntFlex")) {
      map.put(fc.getMetafieldId(), fc.getNewValue());
    }
    return map;
  }

  // messages

  public static void appendMessagesToBizResponse(BizResponse inOutResponse, List inMessages) {
    for (Object o : inMessages) {
      inOutResponse.appendMessage((UserMessage) o);
    }
  }

  /** Chains the messages as violations behind the given one; null when there is nothing to chain. */
  public static BizViolation appendToExceptionChain(BizViolation inViolation, List inMessages) {
    BizViolation chain = inViolation;
    for (Object o : inMessages) {
      BizViolation bv = o instanceof BizViolation ? (BizViolation) o : BizViolation.create((UserMessage) o);
      chain = chain == null ? bv : chain.appendToChain(bv);
    }
    return chain;
  }

  public static MessageTranslator getUserMessageTranslator() {
    return new MessageTranslator();
  }

  // persistence and switches

  /** Deletes the entity if there is one, tolerating null. */
  public static void carefulDelete(Object inEntity) {
    if (inEntity != null) {
      HibernateApi.getInstance().delete(inEntity);
    }
  }

  public static void carefulDelete(Object inEntity, boolean inFlush) {
    carefulDelete(inEntity);
    if (inFlush) {
      HibernateApi.getInstance().flush();
    }
  }

  public static IPropertyResolver getPropertyResolver(Class inClass) {
    return AbstractPropertyResolverProvider.getResolver(inClass);
  }

  /** Automation (equipment control) is not licensed here. */
  public static boolean isAutomationFeatureOn() {
    return false;
  }

  public static void markSystemInternalUpdateInProgress() {
    SYSTEM_INTERNAL_UPDATE.set(Boolean.TRUE);
  }

  public static void clearSystemInternalUpdateInProgress() {
    SYSTEM_INTERNAL_UPDATE.remove();
  }

  public static boolean isSystemInternalUpdateTransaction() {
    return Boolean.TRUE.equals(SYSTEM_INTERNAL_UPDATE.get());
  }

  /** The date whose wall-clock time in the default time zone is the date's wall-clock time in the time zone. */
  public static Date convertDateToLocalDateTime(Date inDate, TimeZone inTimeZone) {
    if (inDate == null || inTimeZone == null) {
      return inDate;
    }
    long t = inDate.getTime();
    return new Date(t + inTimeZone.getOffset(t) - TimeZone.getDefault().getOffset(t));
  }
}
