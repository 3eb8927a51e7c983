package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.xps.mediators.IXpeReeferDetailMutator;
import com.talbero.framework.persistence.HibernateApi;

import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Applies XPS reefer detail fields to a reefer record and to the reefer requirements of its unit's goods.
 */
public class XpwReeferDetail implements IXpeReeferDetailMutator {

    /**
     * Constructs a new instance that mutates the given object.
     *
     * @param inReeferRecord The object that is to be mutated.
     */
    public XpwReeferDetail(ReeferRecord inReeferRecord) {
        _rr = inReeferRecord;
        _unit = null;
        _goods = null;
        _req = null;
    }

    @Override
    public void setReeferdetailGkey(Long inGkey) {
        // ignore
    }

    @Override
    public void setReeferdetailPkey(Long inPkey) {
        // ignore
    }

    /**
     * Gkey of the unit yard visit; resolves the unit, its goods and reefer requirements.
     */
    @Override
    public void setReeferdetailContainerKey(Long inContainerKey) {

        // Resolves the unit, its goods and reefer requirements for this record. Every setter that
        // writes _req depends on this having run first with a key that loaded a visit; otherwise
        // _req is still null when they are called.
        UnitYardVisit uyv = (UnitYardVisit)
                HibernateApi.getInstance().load(UnitYardVisit.class, inContainerKey);
        // When no visit comes back, the fields keep their previous values, the reefer record is
        // not linked to a unit, and the thread data source is left as it was.
        if (uyv != null) {
            // Unit
            UnitFacilityVisit ufv = uyv.getUyvUfv();
            // The thread data source is switched to REFCON only after unit, goods and requirements
            // all resolve, and that setting stays on the current thread after this call returns.
            _unit = ufv.getUfvUnit();
            // Goods Record
            _goods = _unit.getUnitGoods();
            // Reefer Receive/Dispatch Requirements Record
            _req = _goods.ensureGdsReeferRqmnts();
            // Reefer Record
            _rr.setRfrecUnit(_unit);
            // Set thread context datasource to REFCON
            ContextHelper.setThreadDataSource(DataSourceEnum.REFCON);
        }
    }

    /**
     * @see com.talbero.argo.business.xps.mediators.IXpeReeferDetailMutator#setReeferdetailContainerId(String)
     */
    @Override
    public void setReeferdetailContainerId(String inContainerId) {
        // ignore
    }

    /**
     * Sets the maximum allowed temperature on the reefer requirements; the XPS null indicator becomes null.
     * @param inTemperature the Celsius temperature, must be non-null.
     */
    @Override
    public void setReeferdetailMaximumOkTemperature(Float inTemperature) {
        // Like every setter that writes _req, this needs the requirements resolved by
        // setReeferdetailContainerKey beforehand.
        _req.setRfreqTempLimitMaxC(xpsToN4NullableTemperature(inTemperature));
    }

    /**
     * @see com.talbero.argo.business.xps.mediators.IXpeReeferDetailMutator#setReeferdetailMaximumOkTemperature(Float)
     */
    @Override
    public void setReeferdetailMinimumOkTemperature(Float inTemperature) {
        _req.setRfreqTempLimitMinC(xpsToN4NullableTemperature(inTemperature));
    }

    /**
     * @see com.talbero.argo.business.xps.mediators.IXpeReeferDetailMutator#setReeferdetailReceivalTemperature(Float)
     */
    @Override
    public void setReeferdetailReceivalTemperature(Float inReceivalTemperature) {
        // No-op on ReceivalTemperature
    }

    /**
     * Convenience method for setting ReeferDetail humidity percent field.
     * @param inPercent Float or null.
     */
    @Override
    public void setReeferdetailHumidityPct(Float inPercent) {
        // The write is skipped when the instance was constructed with a null record, and a null
        // percentage throws.
        if (_rr != null) {
            _rr.setRfrecHmdty(xpsToN4NullablePercentage(inPercent));
        }
    }

    @Override
    public void setReeferdetailVentSetting(Float inVentSetting) {
        // Going through the float's decimal text keeps short values exact, so 0.1f becomes 0.1
        // rather than 0.10000000149011612. A null setting throws, and no null indicator is mapped
        // here.
        if (_rr != null) {
            // Reefer Record
            _rr.setRfrecVentSetting(new Double(inVentSetting.toString()));
        }
    }

    @Override
    public void setReeferdetailVentUnits(Character inVentUnits) {
        // Any other code, or a null one, leaves the vent unit unchanged.
        if (_rr != null && inVentUnits != null) {
            // Reefer Record
            if (inVentUnits == 'P') {
                _rr.setRfrecVentUnit(VentUnitEnum.PERCENTAGE);
            } else if (inVentUnits == 'F') {
                _rr.setRfrecVentUnit(VentUnitEnum.CUBIC_FT_MIN);
            } else if (inVentUnits == 'M') {
                _rr.setRfrecVentUnit(VentUnitEnum.CUBIC_M_HOUR);
            }
        }
    }

    @Override
    public void setReeferdetailO2Pct(Float inPercent) {
        if (_rr != null) {
            _rr.setRfrecO2(xpsToN4NullablePercentage(inPercent));
        }
    }

    @Override
    public void setReeferdetailCO2Pct(Float inPercent) {
        if (_rr != null) {
            _rr.setRfrecCO2(xpsToN4NullablePercentage(inPercent));
        }
    }

    /**
     * Parses an inbound XPS time such as 1230 or 12:30 into a Date on the epoch day,
     * with hours and minutes set in the thread user's time zone.
     *
     * @param inMonitorTime A time in the pseudo-format: HHMM, HMM, HH:MM, H:MM.
     * @return null if the string is empty or not parsable based on this pseudoformat.
     * Otherwise a Date on the epoch day with the hours and minutes set per the parsed value.
     */
    private static Date monitorTimeStringToDate(String inMonitorTime) {
        // A null input throws, and an empty input returns null without logging. For example,
        // "1230" and "12:30" give hours "12" and minutes "30", while "930" and "9:30" give hours
        // "9". The colon position and the length are checked before any substring is taken, so the
        // substring bounds always fall inside the string.
        int length = inMonitorTime.length();
        if (length == 0) {
            return null;
        }
        // There are two possible formats: HHMM, and HH:MM.

        // Locate first colon.
        int indexOfColon = inMonitorTime.indexOf(':');

        // Determine format.
        boolean colonPresent = indexOfColon != -1;

        // Validate search for colon based on format.
        if (colonPresent && indexOfColon != 1 && indexOfColon != 2) {
            LOGGER.error("monitorTimeStringToDate: malformed time string incorrect separator position: '"
                    + inMonitorTime + '.');
            return null;
        }

        // Validate common format length.
        if (colonPresent && (length < 4 || length > 5)) {
            LOGGER.error("monitorTimeStringToDate: malformed time string with incorrect length: '"
                    + inMonitorTime + '.');
            return null;
        } else if (!colonPresent && (length < 3 || length > 4)) {
            LOGGER.error("monitorTimeStringToDate: malformed time string with incorrect length: '"
                    + inMonitorTime + '.');
            return null;
        }

        // Obtain non-integral sub-strings based on colon.

        int hoursLength = length - (colonPresent ? 3 : 2);
        // Hours are everything before the last two characters, less the separator; a colon form of
        // length 5 gives 2 hour digits. A colon in the wrong slot for the length, as in "1:230",
        // lands inside a field and fails parsing.
        String hoursString = inMonitorTime.substring(0, hoursLength);
        String minutesString = inMonitorTime.substring(length - 2);

        // Parse hours field.
        int hours = 0;
        try {
            hours = Integer.parseInt(hoursString);
        } catch (NumberFormatException ex) {
            LOGGER.error("monitorTimeStringToDate: malformed time string with invalid hours: '"
                    + inMonitorTime + '.');
            return null;
        }

        // Parse minutes field.
        int minutes = 0;
        try {
            minutes = Integer.parseInt(minutesString);
        } catch (NumberFormatException ex) {
            LOGGER.error("monitorTimeStringToDate: malformed time string with invalid minutes: '"
                    + inMonitorTime + '.');
            return null;
        }

        // Validate hour range.
        if (hours < 0 || hours > 23) {
            LOGGER.error("monitorTimeStringToDate: malformed time string with out-of-range hours: '"
                    + inMonitorTime + '.');
            return null;
        }

        // Validate minute range.
        if (minutes < 0 || minutes > 59) {
            LOGGER.error("monitorTimeStringToDate: malformed time string with out-of-range minutes: '"
                    + inMonitorTime + '.');
            return null;
        }

        // Convert to Date on the epoch day in the user's time zone.
        Calendar calendar = Calendar.getInstance(ContextHelper.getThreadUserContext().getTimeZone());
        // Starting from epoch millis zero puts the date on the epoch day as seen in the user's
        // zone, which west of UTC is 31 Dec 1969. For example, "12:30" at UTC-5 gives 31 Dec 1969
        // 12:30 local time.
        calendar.setTimeInMillis(0);
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    /**
     * An empty or malformed string stores null, which clears any earlier monitor time.
     */
    @Override
    public void setReeferdetailMonitorTime1(String inMonitorTime1) {
        _req.setRfreqTimeMonitor1(monitorTimeStringToDate(inMonitorTime1));
    }

    @Override
    public void setReeferdetailMonitorTime2(String inMonitorTime2) {
        _req.setRfreqTimeMonitor2(monitorTimeStringToDate(inMonitorTime2));
    }

    @Override
    public void setReeferdetailMonitorTime3(String inMonitorTime3) {
        _req.setRfreqTimeMonitor3(monitorTimeStringToDate(inMonitorTime3));
    }

    @Override
    public void setReeferdetailMonitorTime4(String inMonitorTime4) {
        _req.setRfreqTimeMonitor4(monitorTimeStringToDate(inMonitorTime4));
    }

    @Override
    public void setReeferdetailMinimumBeforeApplyToNext(Long inMinimumBeforeApplyToNext) {
        // Drop.
    }

    @Override
    public void setReeferdetailMinimumBeforeUnplugWarning(Long inMinimumBeforeUnplugWarning) {
        // Drop.
    }

    @Override
    public void setReeferdetailTimeMonitoringStarts(Date inTimeMonitoringStarts) {
        // Drop.
    }

    @Override
    public void setReeferdetailTimeToPlugIn(Date inTimeToPlugIn) {
        _req.setRfreqLatestOnPowerTime(inTimeToPlugIn);
    }

    @Override
    public void setReeferdetailTimeDisconnected(Date inTimeDisconnected) {
        // Drop.
    }

    @Override
    public void setReeferdetailSetpointExpectedTemperature(Float inTemperature) {
        // Drop.
    }

    @Override
    public void setReeferdetailSupplyTemperature(Float inTemperature) {
        // The -999 indicator clears the stored value, and a null argument throws.
        _rr.setRfrecSupplyTmp(xpsToN4NullableTemperature(inTemperature));
    }

    @Override
    public void setReeferdetailReturnTemperature(Float inTemperature) {
        _rr.setRfrecReturnTmp(xpsToN4NullableTemperature(inTemperature));
    }

    @Override
    public void setReeferdetailMinimumTemperature(Float inTemperature) {
        _rr.setRfrecMinMonitoredTmp(xpsToN4NullableTemperature(inTemperature));
    }

    @Override
    public void setReeferdetailMaximumTemperature(Float inTemperature) {
        _rr.setRfrecMaxMonitoredTmp(xpsToN4NullableTemperature(inTemperature));
    }

    @Override
    public void setReeferdetailHumidity(Float inPercent) {
        // This writes the same field as setReeferdetailHumidityPct, so whichever runs last wins; a
        // value of -1 clears it.
        _rr.setRfrecHmdty(xpsToN4NullablePercentage(inPercent));
    }

    @Override
    public void setReeferdetailDrainsOpen(Boolean inDrains) {
        _rr.setRfrecAreDrainsOpen(inDrains);
    }

    @Override
    public void setReeferdetailBulbOn(Boolean inBulbMode) {
        _rr.setRfrecIsBulbOn(inBulbMode);
    }

    @Override
    public void setReeferdetailFanSet(String inFanSet) {
        _rr.setRfrecFanSetting(inFanSet);
    }

    @Override
    public void setReeferdetailDefrostTemperature(Float inTemperature) {
        _rr.setRfrecDefrostTmp(xpsToN4NullableTemperature(inTemperature));
    }

    @Override
    public void setReeferdetailDefrostInterval(Float inDefrostInterval) {
        // There is no null indicator here: a null interval throws, and every value, negatives
        // included, is stored.
        _rr.setRfrecDefrostIntervalHours(new Double(inDefrostInterval.doubleValue()));
    }

    @Override
    public void setReeferdetailClient(String inClient) {
        // Drop.
    }

    @Override
    public void setReeferdetailExpectedSizeType(String inExpectedSizeType) {
        // Drop.
    }

    @Override
    public void setReeferdetailFacType(String inFacType) {
        // Drop.
    }

    @Override
    public void setReeferdetailComType(String inComType) {
        // Drop.
    }

    @Override
    public void setReeferdetailMalfunction(Boolean inAlarm) {
        _rr.setRfrecHasMalfunction(inAlarm);
    }

    @Override
    public void setReeferdetailRemarks(String inRemarks) {
        _rr.setRfrecRemark(inRemarks);
    }

    @Override
    public void setReeferdetailMessageEvent(String inMessageEvent) {
        // Drop.
    }

    @Override
    public void setReeferdetailSource(String inSource) {
        // Only "X" changes the data source; any other value, null included, leaves it as it was.
        if ("X".equals(inSource)) {
            _rr.setRfrecDataSource(DataSourceEnum.XPS);
        }
    }

    @Override
    public void setReeferdetailTask(String inTask) {
        // Drop.
    }

    @Override
    public void setReeferdetailEventTime(Date inEventTime) {
        _rr.setRfrecTime(inEventTime);
    }

    @Override
    public void setReeferdetailActive(String inActive) {
        // Drop.
    }

    /**
     * Sets the external user associated with the thread; if not empty.
     */
    @Override
    public void setReeferdetailDetailsSource(String inDetailsSource) {
        // A null value throws, and an empty one leaves the thread external user unchanged.
        if (!inDetailsSource.isEmpty()) {
            ContextHelper.setThreadExternalUser(inDetailsSource);
        }
    }

    @Override
    public void setReeferdetailRefconContainerId(String inRefconContainerId) {
        // Drop.
    }

    @Override
    public void setReeferdetailRequest6072(String inRequest6072) {
        // Drop.
    }

    @Override
    public void setReeferdetailFaultCode(String inFaultCode) {
        _rr.setRfrecFaultCode(inFaultCode);
    }

    private ReeferRecord _rr;
    private Unit _unit;
    private GoodsBase _goods;
    /**
     * This is set only by setReeferdetailContainerKey; _unit and _goods serve only to reach it and
     * to link the record.
     */
    private ReeferRqmnts _req;

    private static final Logger LOGGER = Logger.getLogger(XpwReeferDetail.class);

    private static final float NULL_TEMPERATURE_INDICATOR = -999.0f;

    private static final float NULL_PERCENTAGE_INDICATOR = -1.0f;

    /**
     * Converts an XPS temperature to an N4 nullable value; the XPS null indicator becomes null.
     * @param inXpsTemperatureValue must be non-null
     * @return null if the value is the null indicator, or the actual value, as a Double
     */
    private static Double xpsToN4NullableTemperature(Float inXpsTemperatureValue) {
        // Float.equals compares bit patterns, so only exactly -999.0f maps to null and -999.5f is
        // stored. Widening adds binary noise, so 0.1f is stored as 0.10000000149011612.
        return inXpsTemperatureValue.equals(NULL_TEMPERATURE_INDICATOR) ? null
                : Double.valueOf(inXpsTemperatureValue.floatValue());
    }

    /**
     * Converts an XPS percentage to an N4 nullable value; the XPS null indicator becomes null.
     * @param inXpsPercentageValue must be non-null
     * @return null if the value is the null indicator, or the actual value, as a Double
     */
    private static Double xpsToN4NullablePercentage(Float inXpsPercentageValue) {
        // Only exactly -1.0f maps to null; other negatives such as -2.0f are stored as given.
        return inXpsPercentageValue.equals(NULL_PERCENTAGE_INDICATOR) ? null
                : Double.valueOf(inXpsPercentageValue.floatValue());
    }
}
