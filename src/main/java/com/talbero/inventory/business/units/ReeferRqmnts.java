/*
 * Adds a copy method to the reefer requirements: makeCopy builds a new instance and sets each of
 * the seventeen fields declared in ReeferRqmntsHbr from this instance's getter.
 */
package com.talbero.inventory.business.units;

/**
 * The reefer requirements of goods: temperature, atmosphere, ventilation and monitoring times.
 */
public class ReeferRqmnts extends ReeferRqmntsHbr {

  /**
   * Values are copied as references, so the copy and the original share the same Date objects, and
   * changing one of those Dates shows on both. A field added to ReeferRqmntsHbr stays null in the
   * copy until a line for it is added here.
   */
  public ReeferRqmnts makeCopy() {
    ReeferRqmnts copy = new ReeferRqmnts();
    copy.setRfreqTempRequiredC(getRfreqTempRequiredC());
    copy.setRfreqTempLimitMaxC(getRfreqTempLimitMaxC());
    copy.setRfreqTempLimitMinC(getRfreqTempLimitMinC());
    copy.setRfreqTempShowFahrenheit(getRfreqTempShowFahrenheit());
    copy.setRfreqCO2Pct(getRfreqCO2Pct());
    copy.setRfreqO2Pct(getRfreqO2Pct());
    copy.setRfreqHumidityPct(getRfreqHumidityPct());
    copy.setRfreqVentRequired(getRfreqVentRequired());
    copy.setRfreqVentUnit(getRfreqVentUnit());
    copy.setRfreqExtendedTimeMonitors(getRfreqExtendedTimeMonitors());
    copy.setRfreqLatestOnPowerTime(getRfreqLatestOnPowerTime());
    copy.setRfreqMinutesBeforeUnplugWarning(getRfreqMinutesBeforeUnplugWarning());
    copy.setRfreqTimeMonitor1(getRfreqTimeMonitor1());
    copy.setRfreqTimeMonitor2(getRfreqTimeMonitor2());
    copy.setRfreqTimeMonitor3(getRfreqTimeMonitor3());
    copy.setRfreqTimeMonitor4(getRfreqTimeMonitor4());
    copy.setRfreqRequestedOffPowerTime(getRfreqRequestedOffPowerTime());
    return copy;
  }
}
