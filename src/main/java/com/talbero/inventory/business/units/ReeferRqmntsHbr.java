/*
 * Holds the reefer requirement values as wrapper-typed fields. Each getter returns its field and
 * each setter assigns it, with no check, conversion or copy. ReeferRqmnts.makeCopy reads every
 * field through these getters and writes it through these setters, so a new field needs a matching
 * line there. The class is Serializable, so all field types must be serializable as well.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.VentUnitEnum;

import java.io.Serializable;
import java.util.Date;

/**
 * Fields of the reefer requirements of goods, a component of the goods.
 */
public abstract class ReeferRqmntsHbr implements Serializable {


  /**
   * All fields are wrapper types, so any of them can be null, and unboxing a null getter result
   * throws NullPointerException.
   */
  private Double rfreqTempRequiredC;
  /**
   * The setters do not keep the minimum at or below the maximum, nor the required value between
   * the two; any pair of Doubles, null included, is stored as given.
   */
  private Double rfreqTempLimitMaxC;
  private Double rfreqTempLimitMinC;
  private Boolean rfreqTempShowFahrenheit;
  private Double rfreqCO2Pct;
  private Double rfreqO2Pct;
  private Double rfreqHumidityPct;
  private Double rfreqVentRequired;
  /**
   * The ventilation amount in rfreqVentRequired is held apart from this unit, so each can be set
   * on its own, and one may be null while the other is not.
   */
  private VentUnitEnum rfreqVentUnit;
  private Boolean rfreqExtendedTimeMonitors;
  /**
   * Date fields are mutable objects, stored and returned as given, so changing a Date taken from a
   * getter changes this instance's value.
   */
  private Date rfreqLatestOnPowerTime;
  /**
   * No range is enforced on this count, so zero, a negative number and null are all stored
   * unchanged.
   */
  private Integer rfreqMinutesBeforeUnplugWarning;
  /**
   * The four monitor times are independent fields, and no order is kept between them.
   */
  private Date rfreqTimeMonitor1;
  private Date rfreqTimeMonitor2;
  private Date rfreqTimeMonitor3;
  private Date rfreqTimeMonitor4;
  private Date rfreqRequestedOffPowerTime;

  public Double getRfreqTempRequiredC() {
    return rfreqTempRequiredC;
  }

  public void setRfreqTempRequiredC(Double inRfreqTempRequiredC) {
    rfreqTempRequiredC = inRfreqTempRequiredC;
  }

  public Double getRfreqTempLimitMaxC() {
    return rfreqTempLimitMaxC;
  }

  public void setRfreqTempLimitMaxC(Double inRfreqTempLimitMaxC) {
    rfreqTempLimitMaxC = inRfreqTempLimitMaxC;
  }

  public Double getRfreqTempLimitMinC() {
    return rfreqTempLimitMinC;
  }

  public void setRfreqTempLimitMinC(Double inRfreqTempLimitMinC) {
    rfreqTempLimitMinC = inRfreqTempLimitMinC;
  }

  public Boolean getRfreqTempShowFahrenheit() {
    return rfreqTempShowFahrenheit;
  }

  public void setRfreqTempShowFahrenheit(Boolean inRfreqTempShowFahrenheit) {
    rfreqTempShowFahrenheit = inRfreqTempShowFahrenheit;
  }

  public Double getRfreqCO2Pct() {
    return rfreqCO2Pct;
  }

  public void setRfreqCO2Pct(Double inRfreqCO2Pct) {
    rfreqCO2Pct = inRfreqCO2Pct;
  }

  public Double getRfreqO2Pct() {
    return rfreqO2Pct;
  }

  public void setRfreqO2Pct(Double inRfreqO2Pct) {
    rfreqO2Pct = inRfreqO2Pct;
  }

  public Double getRfreqHumidityPct() {
    return rfreqHumidityPct;
  }

  public void setRfreqHumidityPct(Double inRfreqHumidityPct) {
    rfreqHumidityPct = inRfreqHumidityPct;
  }

  public Double getRfreqVentRequired() {
    return rfreqVentRequired;
  }

  public void setRfreqVentRequired(Double inRfreqVentRequired) {
    rfreqVentRequired = inRfreqVentRequired;
  }

  public VentUnitEnum getRfreqVentUnit() {
    return rfreqVentUnit;
  }

  public void setRfreqVentUnit(VentUnitEnum inRfreqVentUnit) {
    rfreqVentUnit = inRfreqVentUnit;
  }

  public Boolean getRfreqExtendedTimeMonitors() {
    return rfreqExtendedTimeMonitors;
  }

  public void setRfreqExtendedTimeMonitors(Boolean inRfreqExtendedTimeMonitors) {
    rfreqExtendedTimeMonitors = inRfreqExtendedTimeMonitors;
  }

  public Date getRfreqLatestOnPowerTime() {
    return rfreqLatestOnPowerTime;
  }

  public void setRfreqLatestOnPowerTime(Date inRfreqLatestOnPowerTime) {
    rfreqLatestOnPowerTime = inRfreqLatestOnPowerTime;
  }

  public Integer getRfreqMinutesBeforeUnplugWarning() {
    return rfreqMinutesBeforeUnplugWarning;
  }

  public void setRfreqMinutesBeforeUnplugWarning(Integer inRfreqMinutesBeforeUnplugWarning) {
    rfreqMinutesBeforeUnplugWarning = inRfreqMinutesBeforeUnplugWarning;
  }

  public Date getRfreqTimeMonitor1() {
    return rfreqTimeMonitor1;
  }

  public void setRfreqTimeMonitor1(Date inRfreqTimeMonitor1) {
    rfreqTimeMonitor1 = inRfreqTimeMonitor1;
  }

  public Date getRfreqTimeMonitor2() {
    return rfreqTimeMonitor2;
  }

  public void setRfreqTimeMonitor2(Date inRfreqTimeMonitor2) {
    rfreqTimeMonitor2 = inRfreqTimeMonitor2;
  }

  public Date getRfreqTimeMonitor3() {
    return rfreqTimeMonitor3;
  }

  public void setRfreqTimeMonitor3(Date inRfreqTimeMonitor3) {
    rfreqTimeMonitor3 = inRfreqTimeMonitor3;
  }

  public Date getRfreqTimeMonitor4() {
    return rfreqTimeMonitor4;
  }

  public void setRfreqTimeMonitor4(Date inRfreqTimeMonitor4) {
    rfreqTimeMonitor4 = inRfreqTimeMonitor4;
  }

  public Date getRfreqRequestedOffPowerTime() {
    return rfreqRequestedOffPowerTime;
  }

  public void setRfreqRequestedOffPowerTime(Date inRfreqRequestedOffPowerTime) {
    rfreqRequestedOffPowerTime = inRfreqRequestedOffPowerTime;
  }
}
