package com.talbero.inventory.business.units;

import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.argo.business.xps.mediators.IXpeReeferDetailAccessor;
import com.talbero.inventory.InventoryConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.Nullable;

/**
 * Presents one reefer record, with its unit's reefer requirements, through the XPS reefer-detail
 * accessor. The constructor resolves unit, goods and requirements once, and each getter then reads
 * either the record's readings or the requirements' limits and monitor times. Temperatures and
 * percentages are always returned as objects: a missing value becomes an out-of-range indicator
 * rather than null. Monitor times are rendered as zero-padded hour-minute strings in the supplied
 * time zone, which falls back to the JVM default.
 */
public class XprReeferDetail implements IXpeReeferDetailAccessor {

  /**
   * The requirements may be null, so getters that read them check first; the unit and goods are
   * dereferenced here, so the record must have both.
   */
  public XprReeferDetail(ReeferRecord inReeferRecord, TimeZone inTimeZone, Long inUyvGkey) {
    _rr = inReeferRecord;
    _timezone = inTimeZone == null ? TimeZone.getDefault() : inTimeZone;
    _uyvGkey = inUyvGkey;
    _unit = inReeferRecord.getRfrecUnit();
    _goods = _unit.getUnitGoods();
    _req = _goods.getGdsReeferRqmnts();
  }

  public ReeferRecord getReeferRecord() {
    return _rr;
  }

  @Nullable
  public Long getReeferdetailGkey() {
    return null;
  }

  @Nullable
  public Long getReeferdetailPkey() {
    return null;
  }

  public Long getReeferdetailContainerKey() {
    return _uyvGkey;
  }

  public String getReeferdetailContainerId() {
    return _unit.getUnitId();
  }

  public Float getReeferdetailMaximumOkTemperature() {
    // Missing requirements or a missing limit both send the temperature indicator instead of null.
    return n4ToXpsNullableTemperature(_req == null ? null : _req.getRfreqTempLimitMaxC());
  }

  public Float getReeferdetailMinimumOkTemperature() {
    return n4ToXpsNullableTemperature(_req == null ? null : _req.getRfreqTempLimitMinC());
  }

  @Nullable
  public Float getReeferdetailReceivalTemperature() {
    return null;
  }

  public Float getReeferdetailHumidityPct() {
    // Humidity and gas readings use the percentage indicator when the record or the reading is
    // absent.
    return n4ToXpsNullablePercentage(_rr == null ? null : _rr.getRfrecHmdty());
  }

  @Nullable
  public Float getReeferdetailVentSetting() {
    // Unlike temperatures, a missing vent setting is sent as null.
    if(_rr == null || _rr.getRfrecVentSetting() == null){
        return null;
    }
    return new Float(_rr.getRfrecVentSetting().floatValue());
  }

  public Character getReeferdetailVentUnits() {
    if (_rr == null) {
        return null;
    }
    VentUnitEnum vue = _rr.getRfrecVentUnit();

    // Maps vent units to single letters: percentage to 'P', cubic feet per minute to 'F', cubic
    // metres per hour to 'M'; any other value, including none, gives null.
    if (vue == VentUnitEnum.PERCENTAGE) {
        return new Character('P');
    } else if (vue == VentUnitEnum.CUBIC_FT_MIN) {
        return new Character('F');
    } else if (vue == VentUnitEnum.CUBIC_M_HOUR) {
        return new Character('M');
    } else {
        return null;
    }    
  }

  public Float getReeferdetailO2Pct() {
    return n4ToXpsNullablePercentage(_rr == null ? null : _rr.getRfrecO2());
  }

  public Float getReeferdetailCO2Pct() {
    return n4ToXpsNullablePercentage(_rr == null ? null : _rr.getRfrecCO2());
  }

  /**
   * Formats the time of day as four digits, padding hours and minutes separately, so 9:05 in the
   * configured zone becomes "0905" and 14:30 becomes "1430"; the date part is dropped.
   */
  private String dateToMonitorTimeString(Date inDate) {
    if (inDate == null) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(_timezone);
    calendar.setTime(inDate);
    int hours = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);
    return (hours < 10 ? "0" : "") + Integer.toString(hours) + (minutes < 10 ? "0" : "") + Integer.toString(minutes);
  }

  public String getReeferdetailMonitorTime1() {
    return dateToMonitorTimeString(_req == null ? null : _req.getRfreqTimeMonitor1());
  }

  public String getReeferdetailMonitorTime2() {
    return dateToMonitorTimeString(_req == null ? null : _req.getRfreqTimeMonitor2());
  }

  public String getReeferdetailMonitorTime3() {
    return dateToMonitorTimeString(_req == null ? null : _req.getRfreqTimeMonitor3());
  }

  public String getReeferdetailMonitorTime4() {
    return dateToMonitorTimeString(_req == null ? null : _req.getRfreqTimeMonitor4());
  }

  public Long getReeferdetailMinimumBeforeApplyToNext() {
    // A configured slop time of zero or less is replaced by 30, so only positive settings take
    // effect.
    long slopTime = InventoryConfig.MONITOR_SLOP_TIME.getValue(ContextHelper.getThreadUserContext());
    return slopTime > 0 ? slopTime : 30;
  }

  public Long getReeferdetailMinimumBeforeUnplugWarning() {
      // Defaults to 60 minutes when there are no requirements or no configured warning interval.
      return _req == null ? 60L :
              _req.getRfreqMinutesBeforeUnplugWarning() == null ? 60L :
                      _req.getRfreqMinutesBeforeUnplugWarning().longValue();
  }

  public Date getReeferdetailTimeMonitoringStarts() {
    return null;
  }

  public Date getReeferdetailTimeToPlugIn() {
    return _req == null ? null : _req.getRfreqLatestOnPowerTime();
  }

  public Date getReeferdetailTimeDisconnected() {
    // Derived from the unit's history through UnitUtils rather than from this record.
    return UnitUtils.getLastReeferDisconnectTime(_unit);
  }

  public Float getReeferdetailSetpointExpectedTemperature() {
    return null;
  }

  public Float getReeferdetailSupplyTemperature() {
    // These readings come straight from the record and go through the same indicator conversion as
    // the limits.
    return n4ToXpsNullableTemperature(_rr.getRfrecSupplyTmp());
  }

  public Float getReeferdetailReturnTemperature() {
    return n4ToXpsNullableTemperature(_rr.getRfrecReturnTmp());
  }

  public Float getReeferdetailMinimumTemperature() {
    return n4ToXpsNullableTemperature(_rr.getRfrecMinMonitoredTmp());
  }

  public Float getReeferdetailMaximumTemperature() {
    return n4ToXpsNullableTemperature(_rr.getRfrecMaxMonitoredTmp());
  }

  public Float getReeferdetailHumidity() {
    return n4ToXpsNullablePercentage(_rr.getRfrecHmdty());
  }

  public Boolean getReeferdetailDrainsOpen() {
    return _rr.getRfrecAreDrainsOpen();
  }

  public Boolean getReeferdetailBulbOn() {
    return _rr.getRfrecIsBulbOn();
  }

  public String getReeferdetailFanSet() {
    return _rr.getRfrecFanSetting();
  }

  public Float getReeferdetailDefrostTemperature() {
    return n4ToXpsNullableTemperature(_rr.getRfrecDefrostTmp());
  }

  public Float getReeferdetailDefrostInterval() {
    // The defrost interval is narrowed from double to float and stays null when absent.
    Double temp = _rr.getRfrecDefrostIntervalHours();
    return temp == null ? null : new Float(temp.floatValue());
  }

  public String getReeferdetailClient() {
    return null;
  }

  public String getReeferdetailExpectedSizeType() {
    return null;
  }

  public String getReeferdetailFacType() {
    return null;
  }

  public String getReeferdetailComType() {
    return null;
  }

  public Boolean getReeferdetailMalfunction() {
    return _rr.getRfrecHasMalfunction();
  }

  public String getReeferdetailRemarks() {
    return _rr.getRfrecRemark();

  }

  public String getReeferdetailMessageEvent() {
    return null;
  }

  public String getReeferdetailSource() {
    // Only records from the XPS data source are marked, with "X"; all other sources give null.
    if (DataSourceEnum.XPS.equals(_rr.getRfrecDataSource())) {
      return new String("X");
    }
    return null;
  }

  public String getReeferdetailTask() {
    return null;
  }

  public Date getReeferdetailEventTime() {
    // The time the event, reported by this record, occurred.
    return _rr.getRfrecTime();
  }

  public String getReeferdetailActive() {
    return null;
  }

  public String getReeferdetailDetailsSource() {
    return null;
  }

  public String getReeferdetailRefconContainerId() {
    return null;
  }

  public String getReeferdetailRequest6072() {
    return null;
  }

  public String getReeferdetailFaultCode() {
    return _rr.getRfrecFaultCode();
  }

  private static Float n4ToXpsNullableTemperature(Double inN4TemperatureValue) {
    // Narrows a double to float, or uses the temperature indicator when absent, so 5.5 gives 5.5f
    // and null gives the indicator value.
    return new Float(
            inN4TemperatureValue == null ? NULL_TEMPERATURE_INDICATOR : inN4TemperatureValue.floatValue());
  }

  private static Float n4ToXpsNullablePercentage(Double inN4PercentageValue) {
    return new Float(
            inN4PercentageValue == null ? NULL_PERCENTAGE_INDICATOR : inN4PercentageValue.floatValue());
  }

  private ReeferRecord _rr;
  private Long _uyvGkey;
  private Unit _unit;
  /**
   * Goods and requirements are resolved once in the constructor and not refreshed if the unit
   * changes later.
   */
  private GoodsBase _goods;
  private ReeferRqmnts _req;

  /**
   * Zone used to read hours and minutes from monitor times; never null after construction.
   */
  private TimeZone _timezone;

  // Out-of-range values sent to XPS in place of a missing value.
  private static final float NULL_TEMPERATURE_INDICATOR = -999.0f;
  private static final float NULL_PERCENTAGE_INDICATOR = -1.0f;
}
