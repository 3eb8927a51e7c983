/*
 * Counts reefer work for the yard: per yard area, how many reefers need connecting, disconnecting,
 * alarm handling or routine monitoring, and, for one area, the individual reefers that need
 * attention. The area method gets UFV gkeys from the unit finder, loads their fields in batches,
 * groups the rows by the yard area derived from each position and fills one counter map per area.
 * Routine monitoring is due when the reefer's last record, pushed forward by a slop time, falls
 * into an earlier daily monitor period than the current time. A "men working" flag comes from
 * units monitored in the last five minutes and from how recent a unit's last reefer record is.
 * Both public methods log any exception, report it to the message collector and return whatever
 * they had built.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.api.ArgoUtils;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.framework.business.Roastery;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.persistence.HibernateApi;
import com.talbero.framework.portal.QueryUtils;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.portal.extensions.IMobileTwoFieldSortDomainQueryContext;
import com.talbero.framework.portal.query.AggregateFunctionType;
import com.talbero.framework.portal.query.DomainQuery;
import com.talbero.framework.portal.query.PredicateFactory;
import com.talbero.framework.query.common.api.QueryResult;
import com.talbero.framework.query.common.impl.ArrayBackedQueryResult;
import com.talbero.framework.query.common.impl.QueryResultImpl;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.IUnitReefer;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.api.UnitFinder;
import com.talbero.inventory.business.atoms.UfvTransitStateEnum;
import com.talbero.inventory.util.InventoryUtil;
import com.talbero.xpscache.util.BatchKeys;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Stateless apart from the batch size, so one instance can serve repeated calls; each query goes
 * through HibernateApi or the unitFinder bean looked up on every call.
 */
public class UnitReefer implements IUnitReefer {

  //Default slop time added after the last reefer record time when the configured slop time is not positive.
    private static final long UFV_SLOP_TIME = 30 * 60 * 1000; //30 minutes

    // Number of UFV gkeys queried per batch
    private int _rowsPerBatch = 900;

    /**
     * Fills inUnitAreas with the yard area of each unit's active UFV, using its last known slot.
     * Units with no active UFV, no position, no slot or no derivable area add nothing, and
     * duplicate areas collapse in the set. A BizViolation from the area lookup is not caught here,
     * so it ends the whole loop and reaches the caller's outer catch.
     */
    private static void getReeferUnitAreasFromUnits(final Set inUnitGkeys, final Set inUnitAreas) throws BizViolation {
        for (Object unitGkey : inUnitGkeys) {
            Unit unit = Unit.hydrate((Serializable) unitGkey);
            UnitFacilityVisit ufv = unit.getUnitActiveUfvNowActive();
            if (ufv != null) {
                LocPosition pos = ufv.getUfvLastKnownPosition();
                if (pos != null) {
                    String posStr = pos.getPosSlot();
                    if (posStr != null) {
                        // Unlike the row loop in getReeferUnitAreasNeedingAttention, a failure to
                        // derive the area here is not logged and skipped; it propagates.
                        final Comparable yardArea = ReeferMonitorMobileHelper.getYardAreaFromYardPosition(posStr);
                        if (yardArea != null) {
                            inUnitAreas.add(yardArea);
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads one batch of UFV rows with the fixed fields the area counting reads, plus any extra
     * fields the sort context asks for. Every batch uses the same field list, so the caller can
     * take the field list from any one result.
     */
    private QueryResult getReeferUnitValues(Serializable[] inUfvGkeys, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
        // Without a sort context only the fixed fields are queried.
        final List<MetafieldId> additionalFields = inTwoFieldSortQueryContext != null ? inTwoFieldSortQueryContext.getAdditionalFieldsToRetrieve() : new ArrayList<MetafieldId>();
        final DomainQuery dq = QueryUtils.createDomainQuery("UnitFacilityVisit")
                .addDqField(UnitField.UFV_POS_SLOT)
                .addDqField(UnitField.UFV_IS_POWERED)
                .addDqField(UnitField.UFV_WANT_POWERED)
                .addDqField(UnitField.UFV_IS_ALARM_ON)
                .addDqField(UnitField.UFV_UNIT_GKEY)
                .addDqField(UnitField.UFV_TRANSIT_STATE)
                .addDqField(UnitField.UFV_POWER_RQST_TIME)
                .addDqField(UnitField.UFV_UNIT_ID)
                .addDqField(UnitField.UFV_REQUIRES_POWER)
                .addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1)
                .addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2)
                .addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3)
                .addDqField(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4)
                .addDqField(UnitField.UFV_POS_OPERATIONAL_POS_ID);
            for(final MetafieldId metafieldId: additionalFields){
              dq.addDqField(metafieldId);
            }
                // The IN list holds one batch, at most _rowsPerBatch gkeys, never the whole set of
                // reefers.
                dq.addDqPredicate(PredicateFactory.in(UnitField.UFV_GKEY, inUfvGkeys));
        return HibernateApi.getInstance().findValuesByDomainQuery(dq);
    }
    /**
     * Returns a SortedMap from yard area to a HashMap keyed by InventoryBizMetafield ids, holding
     * Long counters for connects, disconnects, alarms, routine monitoring and total jobs, plus the
     * Boolean men-working flag. Only areas with at least one row needing a job are kept. On any
     * exception the map is returned as far as it was filled, and a SEVERE message is appended when
     * a collector is given.
     */
    @Override
    public Map getReeferUnitAreasNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, boolean inBypassInstanceSecurity, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {

      // Created before the try block so the early return, the normal return and the error path all
      // hand back the same map.
      final SortedMap rfrYardAreas = new TreeMap();
        Serializable[] ufvKeys = null;
        try {
            // Get the UFV gkeys of all reefers needing attention in all yard areas
            ufvKeys = getFinder().findReefersInAllYardAreaNeedingAttention();
            // With no candidate reefers, no further queries run and the empty map is returned.
            if (ufvKeys == null || ufvKeys.length == 0) {
                return rfrYardAreas;
            }

      // Get a set of gkeys of recently monitored reefers. This is done once here and not in the loop below,
            // so there is one such query, not one query per batch
            final Set unitGkeys = getRecentlyMonitoredReefers();

            // Get their corresponding units' areas
            final Set unitAreas = new HashSet();
            // Any area that holds at least one recently monitored unit gets the men-working flag
            // for every row evaluated there.
            getReeferUnitAreasFromUnits(unitGkeys, unitAreas);

            //Slice up the reefers to process into batches
            BatchKeys<Serializable> ufvGkeyBatches = new BatchKeys<Serializable>(ufvKeys, _rowsPerBatch);

            // All batch results are gathered first and flattened below, so the rows can be handed
            // to the sort context as a single result.
            List<QueryResult> ufvList = new ArrayList<>();
            //Run one query for each batch of UFV Gkeys.
            for (final Iterator iterator = ufvGkeyBatches.iterator(); iterator.hasNext(); ) {
                final Serializable[] unitGkeyBatch = (Serializable[]) iterator.next();
                final QueryResult ufvValues = getReeferUnitValues(unitGkeyBatch, inTwoFieldSortQueryContext);
                ufvList.add(ufvValues);
            }
            MetafieldIdList mfdList = null;
            List<ValueHolder> valueHolderList = new ArrayList<>();
            for (QueryResult result : ufvList) {
                // Rows are read by index up to the total count, so one ValueHolder is added per
                // returned row, across every batch in order.
                for (int row = 0; row < result.getTotalResultCount(); row++) {
                    ValueHolder vh = result.getValueHolder(row);
                    valueHolderList.add(vh);
                    // The field list comes from the first result that has a row; if no batch
                    // returns rows it stays null.
                    if (mfdList == null) {
                        mfdList = result.getFieldList();
                    }
                }
            }
            if (inTwoFieldSortQueryContext != null) {
                // Wraps the flattened rows, the shared field list and the row count in one query
                // result keyed by UFV gkey, and stores it on the context as the last executed
                // domain query.
                QueryResult dqQueryResultLastExec = new ArrayBackedQueryResult("UnitFacilityVisit", UnitField.UFV_GKEY, mfdList, valueHolderList, valueHolderList.size(), new QueryResultImpl(valueHolderList));
                inTwoFieldSortQueryContext.setDomainQueryResultLastExecuted(dqQueryResultLastExec);
            }

            // Sort field set for doCustomSorting; it receives only the slot field, added after the
            // loop.
            SortedSet sm = new TreeSet();

            for (ValueHolder vh : valueHolderList) {

                // Fall back to the operational position when the slot is not set.
                String pos = (String) vh.getFieldValue(UnitField.UFV_POS_SLOT);
                // Rows whose position has neither a slot nor an operational position id are
                // skipped below and count toward no area.
                if (pos == null) {
                    pos = (String) vh.getFieldValue(UnitField.UFV_POS_OPERATIONAL_POS_ID);
                }

                boolean jobRequired = false;
                if (pos != null) {
                    Comparable yardArea = null;
                    // A position that cannot be mapped to a yard area is logged and that row is
                    // skipped, while the remaining rows are still processed.
                    try {
                        yardArea = ReeferMonitorMobileHelper.getYardAreaFromYardPosition(pos);
                    } catch (BizViolation inBizViolation) {
                        LOGGER.error(inBizViolation.getMessage());
                    }
                    if (yardArea == null) {
                        continue;
                    }

                  /*
                    This code determines the number of reefers needing attention for disconnects, connects,
                    alarms, routine monitoring, and total number of jobs (disconnects+connects+alarms+routine).
                    */
                    Map areaInfo = (Map) rfrYardAreas.get(yardArea);
                    // Each area's counter map is created on the first row that maps to it. It can
                    // be removed again below if that row needs no job.
                    if (areaInfo == null) {
                        areaInfo = new HashMap();
                        rfrYardAreas.put(yardArea, areaInfo);
                    }

                    Boolean isPowered;
                    Boolean wantPowered;
                    Long countNum;
                  /////////////////////////////////////////////////////////////////// evaluating connects
                    isPowered = vh.getFieldValue(UnitField.UFV_IS_POWERED) == null ? Boolean.FALSE : (Boolean) vh.getFieldValue(UnitField.UFV_IS_POWERED);
                    wantPowered = vh.getFieldValue(UnitField.UFV_WANT_POWERED) == null ? Boolean.FALSE : (Boolean) vh.getFieldValue(UnitField.UFV_WANT_POWERED);
                    if (!isPowered && wantPowered) {
                        jobRequired = true;
                        if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_CONNECT_COUNT)) {
                            countNum = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_CONNECT_COUNT);
                            countNum = countNum + 1;
                        } else {
                            countNum = 1l;
                        }
                    } else {

                      // Rows that need no connect still write the counter, keeping its current
                      // value or starting it at zero, so the total below can add all four counters
                      // without null checks.
                      if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_CONNECT_COUNT)) {
                            countNum = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_CONNECT_COUNT);
                        } else {
                            countNum = 0l;
                        }
                    }
                    areaInfo.put(InventoryBizMetafield.RFR_MONITORING_CONNECT_COUNT, countNum);

                  /////////////////////////////////////////////////////////////////// evaluating disconnects
                    Long disConnectCount;
                    // A disconnect is counted in the opposite case: powered but not wanting power.
                    // It can never coincide with a connect on the same row.
                    if (isPowered && !wantPowered) {
                        jobRequired = true;
                        if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_DISCONNECT_COUNT)) {
                            disConnectCount = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_DISCONNECT_COUNT);
                            disConnectCount = disConnectCount + 1;
                        } else {
                            disConnectCount = 1l;
                        }
                    } else {

                      if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_DISCONNECT_COUNT)) {
                            disConnectCount = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_DISCONNECT_COUNT);
                        } else {
                            disConnectCount = 0l;
                        }
                    }
                    areaInfo.put(InventoryBizMetafield.RFR_MONITORING_DISCONNECT_COUNT, disConnectCount);

                  /////////////////////////////////////////////////////////////////// evaluating alarms
                    Boolean isAlarmOn = (Boolean) vh.getFieldValue(UnitField.UFV_IS_ALARM_ON);
                    Long isAlarmCount;
                    // A null alarm flag counts as no alarm.
                    if (isAlarmOn != null && isAlarmOn) {
                        jobRequired = true;
                        if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_ALARM_COUNT)) {
                            isAlarmCount = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_ALARM_COUNT);
                            isAlarmCount = isAlarmCount + 1;
                        } else {
                            isAlarmCount = 1l;
                        }
                    } else {

                      if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_ALARM_COUNT)) {
                            isAlarmCount = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_ALARM_COUNT);
                        } else {
                            isAlarmCount = 0l;
                        }
                    }
                    areaInfo.put(InventoryBizMetafield.RFR_MONITORING_ALARM_COUNT, isAlarmCount);

                  /////////////////////////////////////////////////////////////////// evaluating routine monitoring activity
                    Serializable unitGkey = (Serializable) vh.getFieldValue(UnitField.UFV_UNIT_GKEY);
                    // Runs one MAX query per row. The date feeds both the routine-monitoring check
                    // and the men-working check below.
                    Date rfrLastDate = getLastReeferDateOfUnit(unitGkey);

                    Long reeferNeedsMonitoring;
                    // Only powered reefers in the yard can count here, so a row may add to both
                    // this counter and the disconnect counter.
                    if (reeferNeedsMonitoringNow(vh, rfrLastDate)) {
                        jobRequired = true;
                        if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_ACTIVITY_COUNT)) {
                            reeferNeedsMonitoring = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_ACTIVITY_COUNT);
                            reeferNeedsMonitoring = reeferNeedsMonitoring + 1;
                        } else {
                            reeferNeedsMonitoring = 1l;
                        }
                    } else {

                      if (areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_ACTIVITY_COUNT)) {
                            reeferNeedsMonitoring = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_ACTIVITY_COUNT);
                        } else {
                            reeferNeedsMonitoring = 0l;
                        }
                    }
                    areaInfo.put(InventoryBizMetafield.RFR_MONITORING_ACTIVITY_COUNT, reeferNeedsMonitoring);

                  /////////////////////////////////////////////////////////////////// evaluating total job count
                    Long jobCount;
                    if (jobRequired) {
                        // The total is recomputed as the sum of the four counters, not
                        // incremented, so a row needing two jobs adds two. Example: area counters
                        // connect 1, disconnect 0, alarm 1, monitoring 0 give 2. Later rows that
                        // need no job leave all counters unchanged, so the total always equals
                        // their sum.
                        jobCount = disConnectCount + countNum + isAlarmCount + reeferNeedsMonitoring;
                    } else {
                        // No total yet means no earlier row in this map needed a job. The area is
                        // dropped together with the zero counters just written, and a later row
                        // for it starts a fresh map.
                        if (!areaInfo.containsKey(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY)) {

                          // Remove yard areas without job count
                            rfrYardAreas.remove(yardArea);
                            continue;
                        } else {
                            jobCount = (Long) areaInfo.get(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY);
                        }
                    }
                    areaInfo.put(InventoryBizMetafield.RFR_MONITORING_JOB_COUNT_KEY, jobCount);

                  /////////////////////////////////////////////////////////////////// evaluating man power working in an area
                    Boolean activityRecent = isReeferUfvAttendedWithinTimeLimit(null, unitGkey, unitGkeys, rfrLastDate);
                    // Each row that reaches this point overwrites the flag, so the area keeps the
                    // value computed for its last such row. The recency check uses the default
                    // 30-second threshold because null is passed.
                    Boolean menWorking = unitAreas.contains(yardArea) || activityRecent;

                    areaInfo.put(InventoryBizMetafield.RFR_MONITOR_MEN_WORKING, menWorking);
                }
            }

            // Positions are the only sort field passed for the area map.
            sm.add(UnitField.UFV_POS_SLOT);

            // The same helper is called with true for the per-unit map in
            // getReeferUnitsInYardAreaNeedingAttention.
            ReeferMonitorMobileHelper.doCustomSorting(sm, rfrYardAreas, false);

        } catch (Exception e) {
            // Any failure, including a BizViolation from getReeferUnitAreasFromUnits, ends here;
            // counts already written stay in the returned map.
            if (inOutMessageCollector != null) {
                inOutMessageCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.INV_REEFER_MONITOR_ERROR_READING_YARD_AREAS, e.getLocalizedMessage(), (String[]) null);
            }
            LOGGER.error(e);
        }
        return rfrYardAreas;

    }

    /**
     * Determines which monitoring period inTimeToSet falls into, relative to
     * the given monitor times of today.  Higher indexes mean later periods:
     * 0 means it is after the previous day's last monitor time but before the
     * first one of today, 1 means it is later than the earliest time for today,
     * 2 later than the 2nd time, etc.
     *
     * @param inMonitorTimes an array of the monitor times defined for the reefer, non-null ones first.
     * @param inTimeToSet the time we want to check.
     * @return an integer that tells us at which monitoring timeframe inTimeToSet applies.
     */
    private static int getMonitorIndexOf(Date[] inMonitorTimes, long inTimeToSet) {

        // Two extra slots are allocated for the previous-day and next-day times placed around the
        // real ones.
        int maxNumMonitorTimes = inMonitorTimes.length;
        Long[] monitorTimesInMillis = new Long[maxNumMonitorTimes + 2];
        // define 2 special times that should be prepended and appended
        // to the array.  Position 0 is a Monitor Time from the previous day,
        // so it compares less than anything else, the position after the last
        // real time is a Monitor Time from the next day, so it is later than
        // anything from today.

        // copy the "real" monitor times into index 1 thru n.  We'll come back
        // and fill in the special positions after we determine how many non-null
        // values were in the array.
        int maxDefinedMonitor = 1;
        // Copying stops at the first null, so only the leading non-null times are used.
        while (maxDefinedMonitor <= maxNumMonitorTimes) {
            Date tempMonitorTime = inMonitorTimes[maxDefinedMonitor - 1];
            if (tempMonitorTime == null)
                break;
            monitorTimesInMillis[maxDefinedMonitor] = tempMonitorTime.getTime();
            maxDefinedMonitor++;
        }

        // maxDefinedMonitor is one more that the number of "real" monitor times
        monitorTimesInMillis[0] = monitorTimesInMillis[maxDefinedMonitor - 1] - 86400000L;
        monitorTimesInMillis[maxDefinedMonitor] = monitorTimesInMillis[1] + 86400000L;
        // Only positions 0 through maxDefinedMonitor-1 are compared, so the next-day entry is
        // never read. With times 08:00 and 16:00: 07:00 gives 0, 10:00 gives 1, 17:00 falls
        // through and gives 3, and anything before 16:00 yesterday gives -1. The index only makes
        // sense when the times are in ascending order, as getReeferMonitorTimes returns them.
        for (int i = 0; i < maxDefinedMonitor; i++) {
            if (inTimeToSet < monitorTimesInMillis[i])
                return (i - 1);
        }
        // One past the last real index, so a time after the last monitor time compares later than
        // every period that started earlier.
        return maxDefinedMonitor;
    }

    /**
     * Decides whether a row needs routine monitoring from its own field values and the given last
     * record date. Only powered reefers that require power and are in S40_YARD can qualify.
     */
    private Boolean reeferNeedsMonitoringNow(ValueHolder inValueHolder, Date inRfrLastDate) {
        Boolean isPowered = inValueHolder.getFieldValue(UnitField.UFV_IS_POWERED) == null ? Boolean.FALSE : (Boolean) inValueHolder.getFieldValue(UnitField.UFV_IS_POWERED);
        Boolean wantPowered = inValueHolder.getFieldValue(UnitField.UFV_WANT_POWERED) == null ? Boolean.FALSE : (Boolean) inValueHolder.getFieldValue(UnitField.UFV_WANT_POWERED);
        Boolean requiresPower = inValueHolder.getFieldValue(UnitField.UFV_REQUIRES_POWER) == null ? Boolean.FALSE : (Boolean) inValueHolder.getFieldValue(UnitField.UFV_REQUIRES_POWER);
        UfvTransitStateEnum ufvTransitStateEnum = (UfvTransitStateEnum) inValueHolder.getFieldValue(UnitField.UFV_TRANSIT_STATE);
        if (isPowered != null && isPowered && requiresPower != null && requiresPower && UfvTransitStateEnum.S40_YARD.equals(ufvTransitStateEnum)) {
            Date rfrLastDate = inRfrLastDate;
            // Without a reefer record, fall back to the power request time
            if (rfrLastDate == null) {
                // Without any reefer record, the time power was requested stands in as the last
                // attended time.
                rfrLastDate = inValueHolder.getFieldValue(UnitField.UFV_POWER_RQST_TIME) == null ? null : (Date) inValueHolder.getFieldValue(UnitField.UFV_POWER_RQST_TIME);
            }
            // With neither date, the reefer is counted as due, so a powered reefer with no history
            // is never left out.
            if (rfrLastDate == null) {
                String unitId = (String) inValueHolder.getFieldValue(UnitField.UFV_UNIT_ID);
                LOGGER.error(" Last record time and power request time of Unit[" + unitId + "] is null but still it is considered for monitoring as it is connected to power");
                return true;
            }

            // Evaluate if it needs to be monitored now
            Date reeferMonitorTime1 = inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1) == null ? null : (Date) inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR1);
            Date reeferMonitorTime2 = inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2) == null ? null : (Date) inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR2);
            Date reeferMonitorTime3 = inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3) == null ? null : (Date) inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR3);
            Date reeferMonitorTime4 = inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4) == null ? null : (Date) inValueHolder.getFieldValue(UnitField.UFV_GDS_RFREQ_TIME_MONITOR4);
            // The four stored monitor times become today's times, sorted, with the non-null ones
            // first.
            Date[] reeferMonitorTimes = getReeferMonitorTimes(reeferMonitorTime1, reeferMonitorTime2, reeferMonitorTime3, reeferMonitorTime4);
            // The array is packed, so a null first entry means all four times are missing.
            if (reeferMonitorTimes[0] == null) {
                // No monitor times are set
                return false;
            }
            TimeZone tz = ContextHelper.getThreadUserContext().getTimeZone();
            // The time zone does not change the epoch milliseconds returned here; it matters only
            // where hours and minutes are read in getReeferMonitorTimes.
            long now = Calendar.getInstance(tz).getTimeInMillis();
            // The configured value is in minutes. Example: 15 becomes 900000 ms, and 0 or a
            // negative value falls back to the 30-minute default.
            long slopTime = InventoryConfig.MONITOR_SLOP_TIME.getValue(ContextHelper.getThreadUserContext());
            slopTime = (slopTime > 0 ? (slopTime * 60L * 1000L) : UFV_SLOP_TIME);
            // Due when the current period is later than the period of the last record plus slop.
            // Example with 08:00 and 16:00 and a 30-minute slop: a last record at 07:50 shifts to
            // 08:20, index 1; at 10:00 now is also 1, so not due; at 17:00 now is 3, so due. A
            // record at 07:00 shifts to 07:30, index 0, so it is due by 09:00.
            return getMonitorIndexOf(reeferMonitorTimes, rfrLastDate.getTime() + slopTime) < getMonitorIndexOf(reeferMonitorTimes, now);
        }
        return false;
    }

    // Builds today's monitor times from the hour and minute of the given times.
    // The non-null times are packed at the start of the returned array, null entries are skipped.
    private Date[] getReeferMonitorTimes(Date inRfreqTimeMonitor1, Date inRfreqTimeMonitor2, Date inRfreqTimeMonitor3, Date inRfreqTimeMonitor4) {
        // The non-null times are sorted in ascending order before returning. Unused trailing
        // slots stay null.
        final Date[] monitorTimes = new Date[4];
        int i = 0;
        // Hours and minutes are read in the thread user's time zone, so the monitor times are
        // local to that user.
        TimeZone tz = ContextHelper.getThreadUserContext().getTimeZone();
        Calendar cal = Calendar.getInstance(tz);
        Date rfreqTimeMonitor1 = inRfreqTimeMonitor1;
        if (rfreqTimeMonitor1 != null) {
            cal.setTime(rfreqTimeMonitor1);
            monitorTimes[i] = ArgoUtils.getCurrentDateWithHoursAndTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            i++;
        }
        Date rfreqTimeMonitor2 = inRfreqTimeMonitor2;
        if (rfreqTimeMonitor2 != null) {
            cal.setTime(rfreqTimeMonitor2);
            monitorTimes[i] = ArgoUtils.getCurrentDateWithHoursAndTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            i++;
        }
        Date rfreqTimeMonitor3 = inRfreqTimeMonitor3;
        if (rfreqTimeMonitor3 != null) {
            cal.setTime(rfreqTimeMonitor3);
            monitorTimes[i] = ArgoUtils.getCurrentDateWithHoursAndTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            i++;
        }
        Date rfreqTimeMonitor4 = inRfreqTimeMonitor4;
        if (rfreqTimeMonitor4 != null) {
            cal.setTime(rfreqTimeMonitor4);
            monitorTimes[i] = ArgoUtils.getCurrentDateWithHoursAndTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            i++;
        }
        // Sorting only the first i entries keeps the trailing nulls out of the comparison, which
        // would otherwise throw.
        Arrays.sort(monitorTimes, 0, i);
        return monitorTimes;
    }

    /**
     * With a null context only the fixed fields are queried and no combined result is stored on a
     * context.
     */
    @Override
    public Map getReeferUnitAreasNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, boolean inBypassInstanceSecurity) {
        return getReeferUnitAreasNeedingAttention(inUserContext, inOutMessageCollector, inBypassInstanceSecurity, null);
    }

    /**
     * Hydrates the UFV and defers to the unit's own check, not to the field-based instance method
     * above.
     */
    private static boolean reeferNeedsMonitoringNow(Serializable inUfvGkey) {
        UnitFacilityVisit ufv = UnitFacilityVisit.hydrate(inUfvGkey);
        return ufv.getUfvUnit().reeferNeedsMonitoringNow();
    }

    /**
     * Returns the unit gkeys of reefer records found in the yard within the last 300000 ms (five
     * minutes). The LinkedHashSet drops repeat units that have several records and keeps
     * first-seen order.
     */
    private Set getRecentlyMonitoredReefers() {
        // reefers monitored within the last 5 minutes
        QueryResult result = getFinder().findRecentlyMonitoredReeferUnitsInYard(300000L);
        int row = 0;
        final Set unitGkeys = new LinkedHashSet();
        for (final Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
            final Object[] v = (Object[]) iterator.next();
            // The row counter advances with the iterator, so getValue reads the same row the
            // iterator just returned.
            unitGkeys.add(result.getValue(row++, UnitField.RFREC_UNIT));
        }
        return unitGkeys;
    }

    /**
     * Builds a TreeMap from a string key to a map of field ids to values for each reefer in
     * inYardArea that needs attention. A row is kept only when it has a position and has an alarm
     * on, a power mismatch or is due for monitoring. The flag is computed with the caller's
     * threshold, where null means 30 seconds. On failure the error is logged, a SEVERE message
     * naming the area is appended, and the map is returned as filled.
     */
    @Override
    public Map getReeferUnitsInYardAreaNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, String inYardArea, boolean inBypassInstanceSecurity,Long inIsWorkingTimeThreshold, IMobileTwoFieldSortDomainQueryContext inTwoFieldSortQueryContext) {
        Map rfrs = null;
        try {
            int row = 0;
            rfrs = new TreeMap();
            // The finder is given the area, the security bypass flag and the sort context, so the
            // extra fields the context asks for are in the result's rows.
            QueryResult result = getFinder().findReefersInYardAreaNeedingAttention(inYardArea, inBypassInstanceSecurity, 1, inTwoFieldSortQueryContext);
            Set unitGkeys = getRecentlyMonitoredReefers();
            for (Iterator iterator = result.getIterator(); iterator.hasNext(); ) {
                Object[] next = (Object[]) iterator.next();
                String pos = (String) result.getValue(row, UnitField.UFV_POS_SLOT);

                Serializable posLocGkey = (Serializable) result.getValue(row, UnitField.UFV_POS_LOC_GKEY);
                String posLocId = (String) result.getValue(row, UnitField.UFV_POS_LOC_ID);
                String posName = (String) result.getValue(row, UnitField.UFV_POS_NAME);
                String posOrientation = (String) result.getValue(row, UnitField.UFV_POS_ORIENTATION);
                if (pos == null) {
                    // The operational position id replaces a missing slot, as in the area
                    // counting.
                    pos = (String) result.getValue(row, UnitField.UFV_POS_OPERATIONAL_POS_ID);
                }
                String eqId = (String) result.getValue(row, UnitField.UFV_UNIT_ID);
                Boolean isPowered = result.getValue(row, UnitField.UFV_IS_POWERED) == null ? Boolean.FALSE : (Boolean) result.getValue(row, UnitField.UFV_IS_POWERED);
                Boolean wantPowered = result.getValue(row, UnitField.UFV_WANT_POWERED) == null ? Boolean.FALSE : (Boolean) result.getValue(row, UnitField.UFV_WANT_POWERED);
                Boolean isAlarmOn = (Boolean) result.getValue(row, UnitField.UFV_IS_ALARM_ON);
                if (isAlarmOn == null) {
                    isAlarmOn = Boolean.FALSE;
                }
                Serializable ufvGkey = (Serializable) result.getValue(row, UnitField.UFV_GKEY);
                Date timeIn = (Date) result.getValue(row, UnitField.UFV_TIME_IN);
                Date latestOnPowerTime = (Date) result.getValue(row, UnitField.UFV_GDS_RFREQ_LATEST_ON_POWER_TIME);
                Date latestOffPowerTime = (Date) result.getValue(row, UnitField.UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);
                Date powerRqstTime = (Date) result.getValue(row, UnitField.UFV_POWER_RQST_TIME);
                String lastReeferRecordFaultCode = (String) result.getValue(row, UnitField.UFV_UNIT_LAST_REEFER_RECORD_FAULT_CODE);
                //if not assigned any yard positions should not come on the list
                boolean requiresMonitor = reeferNeedsMonitoringNow(ufvGkey);
                if(pos != null){
                    // The exclusive or is true exactly when a connect or a disconnect is needed.
                    // Example: powered true and want false gives true.
                    if(isAlarmOn|| (isPowered ^ wantPowered) || requiresMonitor){
                // Uses the overload that hydrates the UFV and checks its unit's last reefer record
                // against the caller's threshold.
                Boolean menWorking = isReeferUfvAttendedWithinTimeLimit(inIsWorkingTimeThreshold, ufvGkey, unitGkeys);
                String action = InventoryUtil.determineActionCodeToDisplay(isAlarmOn, isPowered, wantPowered, requiresMonitor);
                // Because the key starts with the action code, the TreeMap orders entries by
                // action, then slot, then equipment id as text. Two rows with the same action,
                // position and id collapse into one entry.
                final String actionStr = action + "_" + pos + "_" + eqId;
                final Map rfrInfo = new HashMap();
                rfrInfo.put(InventoryBizMetafield.RFR_MONITOR_ACTION_CODE.getFieldId(), action);
                rfrInfo.put(UnitField.UFV_POS_SLOT.getFieldId(), pos);

                rfrInfo.put(UnitField.UFV_POS_LOC_GKEY.getFieldId(), posLocGkey);
                rfrInfo.put(UnitField.UFV_POS_LOC_ID.getFieldId(), posLocId);
                rfrInfo.put(UnitField.UFV_POS_NAME.getFieldId(), posName);
                rfrInfo.put(UnitField.UFV_POS_ORIENTATION.getFieldId(), posOrientation);

                rfrInfo.put(UnitField.UFV_PRIMARY_EQ_ID_FULL.getFieldId(), eqId);
                rfrInfo.put(UnitField.UFV_GKEY.getFieldId(), ufvGkey);
                rfrInfo.put(UnitField.UFV_TIME_IN.getFieldId(), timeIn);
                rfrInfo.put(UnitField.UFV_GDS_RFREQ_LATEST_ON_POWER_TIME.getFieldId(), latestOnPowerTime);
                rfrInfo.put(UnitField.UFV_GDS_RFREQ_REQUESTED_OFF_POWER_TIME.getFieldId(), latestOffPowerTime);
                rfrInfo.put(UnitField.UFV_POWER_RQST_TIME.getFieldId(), powerRqstTime);
                rfrInfo.put(InventoryBizMetafield.RFR_MONITOR_MEN_WORKING.getFieldId(), menWorking);
                rfrInfo.put(UnitField.UFV_UNIT_LAST_REEFER_RECORD_FAULT_CODE.getFieldId(), lastReeferRecordFaultCode);
                List<MetafieldId> additionalFields = inTwoFieldSortQueryContext != null ? inTwoFieldSortQueryContext.getAdditionalFieldsToRetrieve() : new ArrayList<MetafieldId>();
                for(final MetafieldId metafieldId: additionalFields){
                  // Extra fields are copied from the raw row array by their column index. A field
                  // the result does not contain gives -1 and is left out.
                  int i = result.getIndexForMetafieldId(metafieldId);
                  if(i!= -1){
                    rfrInfo.put(metafieldId.getFieldId(),next[i]);
                  }
                }
                rfrs.put(actionStr, rfrInfo);
            }
            }
                // Incremented for every iterated row, kept or not, so the index stays aligned with
                // the iterator.
                row++;
            }
            SortedSet sm = new TreeSet();

            sm.add(UnitField.UFV_POS_SLOT);

            ReeferMonitorMobileHelper.doCustomSorting(sm, rfrs, true);

        } catch (Exception e) {
            LOGGER.error(e);
            if (inOutMessageCollector != null) {
                inOutMessageCollector.appendMessage(MessageLevel.SEVERE, InventoryPropertyKeys.INV_REEFER_MONITOR_ERROR_READING_YARD_AREA, e.getLocalizedMessage(), new String[]{inYardArea});
            }
        }
        return rfrs;
    }

    @Override
    public Map getReeferUnitsInYardAreaNeedingAttention(UserContext inUserContext, MessageCollector inOutMessageCollector, String inYardArea, boolean inBypassInstanceSecurity, Long inIsWorkingTimeThreshold) {
        return getReeferUnitsInYardAreaNeedingAttention(inUserContext, inOutMessageCollector, inYardArea, inBypassInstanceSecurity, inIsWorkingTimeThreshold, null);
    }

    /**
     * Checks whether manpower is working the reefer of the given UFV: either its unit is among the recently
     * monitored reefers, or the unit's last reefer record is not older than the threshold.
     */
    private static Boolean isReeferUfvAttendedWithinTimeLimit(Long inWorkingTimeThreshold, Serializable inUfvGkey, Set inRecentlyMonitoredRfrs) {
        // Loads the UFV to reach its unit. A null from hydrate gives false. With no recently
        // monitored match, the unit's last reefer record must be no older than the threshold in
        // milliseconds. Example: with the default 30000, a record 20 s ago gives true and one 40 s
        // ago gives false.
        boolean menWorking = false;
        UnitFacilityVisit rfrUfv = UnitFacilityVisit.hydrate(inUfvGkey);
        if (rfrUfv != null) {
            if (inRecentlyMonitoredRfrs != null) {
                menWorking = inRecentlyMonitoredRfrs.contains(rfrUfv.getUfvUnit().getUnitGkey());
                if (menWorking) {
                    return Boolean.TRUE;
                }
            }
            Date rfrLastDate = rfrUfv.getUfvUnit().getUnitLastReeferRecordDate();
            Date timeNow = new Date();
            long millisNow = timeNow.getTime();
            // A missing record date is treated as epoch zero, so the elapsed time equals the
            // current epoch milliseconds and fails any smaller threshold.
            long millisThen = rfrLastDate == null ? 0 : rfrLastDate.getTime();
            long thresholdInMillis = inWorkingTimeThreshold == null ? 30000L : inWorkingTimeThreshold; // In millisecs
            menWorking = ((millisNow - millisThen) <= thresholdInMillis);
        }
        return menWorking;
    }

    /**
     * Checks whether manpower is working in an area, using the given last reefer record date
     * instead of loading the unit.
     * @param inWorkingTimeThreshold threshold in milliseconds, 30 seconds when null
     * @param inUnitGkey gkey of the reefer unit
     * @param inRecentlyMonitoredRfrs unit gkeys of recently monitored reefers, may be null
     * @param inLastRfrDate time of the unit's last reefer record, may be null
     * @return true if the unit was recently monitored or its last reefer record is within the threshold
     */
    private static Boolean isReeferUfvAttendedWithinTimeLimit(Long inWorkingTimeThreshold, Serializable inUnitGkey, Set inRecentlyMonitoredRfrs, Date inLastRfrDate) {
        // Same rule as the UFV-based overload, applied to a unit gkey and a date the caller
        // already has, so no entity is loaded.
        boolean menWorking = false;
        if (inRecentlyMonitoredRfrs != null) {
            menWorking = inRecentlyMonitoredRfrs.contains(inUnitGkey);
            if (menWorking) {
                return Boolean.TRUE;
            }
        }
        Date rfrLastDate = inLastRfrDate;
        Date timeNow = new Date();
        long millisNow = timeNow.getTime();
        long millisThen = rfrLastDate == null ? 0 : rfrLastDate.getTime();
        long thresholdInMillis = inWorkingTimeThreshold == null ? 30000L : inWorkingTimeThreshold; // In millisecs
        // A record date later than now gives a negative difference, which always passes.
        menWorking = ((millisNow - millisThen) <= thresholdInMillis);
        return menWorking;
    }

    /**
     * Returns the latest reefer record time for the unit, read from row 0 of a MAX aggregate
     * query; a null maximum comes back as null, which callers treat as having no reefer record.
     */
    private Date getLastReeferDateOfUnit(Serializable inUnitGkey) {
        DomainQuery domainQuery = QueryUtils.createDomainQuery("ReeferRecord").addDqAggregateField(AggregateFunctionType.MAX, UnitField.RFREC_TIME).addDqPredicate(PredicateFactory.eq(InventoryField.RFREC_UNIT, inUnitGkey));
        final QueryResult qrLastReeferDate = HibernateApi.getInstance().findValuesByDomainQuery(domainQuery);
        Date lastReeferDate = qrLastReeferDate.getValue(0, UnitField.RFREC_TIME) == null ? null : (Date) qrLastReeferDate.getValue(0, UnitField.RFREC_TIME);
        return lastReeferDate;
    }

    private UnitFinder getFinder() {
        // Looked up on every call rather than cached in a field.
        return (UnitFinder) Roastery.getBean("unitFinder");
    }

    /**
     * Shared by the static and instance methods for error logging.
     */
    private static final Logger LOGGER = Logger.getLogger(UnitReefer.class);
}
