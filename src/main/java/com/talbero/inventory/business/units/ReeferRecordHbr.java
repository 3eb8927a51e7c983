/*
 * Holds the persisted readings of one reefer record: the owning unit, read time, data source,
 * temperatures, atmosphere gases, humidity, defrost, fan and vent settings, alarm and fault state,
 * and a remark. Identity depends on the generated gkey: before a record is saved it equals only
 * itself and hashes by identity, and after saving it equals any record with the same gkey and
 * hashes by that gkey. Because the hash changes when the gkey is assigned,
 * ReeferRecord.createReeferRecord saves a record before adding it to the unit's hash set.
 */
package com.talbero.inventory.business.units;

import com.talbero.argo.business.atoms.DataSourceEnum;
import com.talbero.argo.business.atoms.VentUnitEnum;
import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/**
 * Persistent fields of one reefer monitoring record of a unit.
 */
public abstract class ReeferRecordHbr extends HibernatingEntity implements Serializable {

  /**
   * Null until the record is saved; equals, hashCode and getPrimaryKey all rely on it.
   */
  private Long rfrecGkey;
  /**
   * The unit the record belongs to; createReeferRecord sets it and also adds the record to that
   * unit's record set.
   */
  private Unit rfrecUnit;
  private Date rfrecTime;
  /**
   * The data source in effect on the creating thread at the time the record was made.
   */
  private DataSourceEnum rfrecDataSource;
  private String rfrecCreationRefId;
  /**
   * All readings are boxed, so each can be null independently of the others.
   */
  private Boolean rfrecAreDrainsOpen;
  private Double rfrecCO2;
  private Double rfrecO2;
  private Double rfrecHmdty;
  private Double rfrecDefrostIntervalHours;
  private Double rfrecDefrostTmp;
  private String rfrecFanSetting;
  private String rfrecFaultCode;
  private Double rfrecFuelLevel;
  private Boolean rfrecHasMalfunction;
  private Boolean rfrecIsAlarmOn;
  private Boolean rfrecIsBulbOn;
  /**
   * The highest and lowest monitored temperatures are separate fields and are not derived from the
   * sensor readings.
   */
  private Double rfrecMaxMonitoredTmp;
  private Double rfrecMinMonitoredTmp;
  private Double rfrecReeferHours;
  private String rfrecRemark;
  private Double rfrecReturnTmp;
  /**
   * Four separate sensor temperatures, alongside the supply and return temperatures.
   */
  private Double rfrecSensor1Tmp;
  private Double rfrecSensor2Tmp;
  private Double rfrecSensor3Tmp;
  private Double rfrecSensor4Tmp;
  private Double rfrecSetPointTmp;
  private Double rfrecSupplyTmp;
  private Double rfrecVentSetting;
  /**
   * The enum that goes with rfrecVentSetting, whose number alone does not say what unit it is in.
   */
  private VentUnitEnum rfrecVentUnit;

  /**
   * The gkey serves as the primary key, so this is null for a record that has not been saved.
   */
  public Serializable getPrimaryKey() {
    return getRfrecGkey();
  }

  public boolean equals(Object inObject) {
    // A record always equals itself, even before it has a gkey.
    if (this == inObject) {
      return true;
    }
    Object id = getRfrecGkey();
    // Without a gkey a record equals no other object, so two unsaved records never match even when
    // every field is the same.
    if (id == null || !(inObject instanceof ReeferRecordHbr)) {
      return false;
    }
    // Once saved, records match only on the gkey, and any subclass of ReeferRecordHbr passes the
    // instanceof check.
    return id.equals(((ReeferRecordHbr) inObject).getRfrecGkey());
  }

  public int hashCode() {
    Object id = getRfrecGkey();
    // Uses the identity hash until a gkey exists and the gkey's hash after that. A record placed
    // in a hash set before saving would sit in the wrong bucket afterwards.
    return id == null ? System.identityHashCode(this) : id.hashCode();
  }

  public Long getRfrecGkey() {
    return rfrecGkey;
  }

  public void setRfrecGkey(Long inRfrecGkey) {
    rfrecGkey = inRfrecGkey;
  }

  public Unit getRfrecUnit() {
    return rfrecUnit;
  }

  public void setRfrecUnit(Unit inRfrecUnit) {
    rfrecUnit = inRfrecUnit;
  }

  public Date getRfrecTime() {
    return rfrecTime;
  }

  public void setRfrecTime(Date inRfrecTime) {
    rfrecTime = inRfrecTime;
  }

  public DataSourceEnum getRfrecDataSource() {
    return rfrecDataSource;
  }

  public void setRfrecDataSource(DataSourceEnum inRfrecDataSource) {
    rfrecDataSource = inRfrecDataSource;
  }

  public String getRfrecCreationRefId() {
    return rfrecCreationRefId;
  }

  public void setRfrecCreationRefId(String inRfrecCreationRefId) {
    rfrecCreationRefId = inRfrecCreationRefId;
  }

  public Boolean getRfrecAreDrainsOpen() {
    return rfrecAreDrainsOpen;
  }

  public void setRfrecAreDrainsOpen(Boolean inRfrecAreDrainsOpen) {
    rfrecAreDrainsOpen = inRfrecAreDrainsOpen;
  }

  public Double getRfrecCO2() {
    return rfrecCO2;
  }

  public void setRfrecCO2(Double inRfrecCO2) {
    rfrecCO2 = inRfrecCO2;
  }

  public Double getRfrecO2() {
    return rfrecO2;
  }

  public void setRfrecO2(Double inRfrecO2) {
    rfrecO2 = inRfrecO2;
  }

  public Double getRfrecHmdty() {
    return rfrecHmdty;
  }

  public void setRfrecHmdty(Double inRfrecHmdty) {
    rfrecHmdty = inRfrecHmdty;
  }

  public Double getRfrecDefrostIntervalHours() {
    return rfrecDefrostIntervalHours;
  }

  public void setRfrecDefrostIntervalHours(Double inRfrecDefrostIntervalHours) {
    rfrecDefrostIntervalHours = inRfrecDefrostIntervalHours;
  }

  public Double getRfrecDefrostTmp() {
    return rfrecDefrostTmp;
  }

  public void setRfrecDefrostTmp(Double inRfrecDefrostTmp) {
    rfrecDefrostTmp = inRfrecDefrostTmp;
  }

  public String getRfrecFanSetting() {
    return rfrecFanSetting;
  }

  public void setRfrecFanSetting(String inRfrecFanSetting) {
    rfrecFanSetting = inRfrecFanSetting;
  }

  public String getRfrecFaultCode() {
    return rfrecFaultCode;
  }

  public void setRfrecFaultCode(String inRfrecFaultCode) {
    rfrecFaultCode = inRfrecFaultCode;
  }

  public Double getRfrecFuelLevel() {
    return rfrecFuelLevel;
  }

  public void setRfrecFuelLevel(Double inRfrecFuelLevel) {
    rfrecFuelLevel = inRfrecFuelLevel;
  }

  public Boolean getRfrecHasMalfunction() {
    return rfrecHasMalfunction;
  }

  public void setRfrecHasMalfunction(Boolean inRfrecHasMalfunction) {
    rfrecHasMalfunction = inRfrecHasMalfunction;
  }

  public Boolean getRfrecIsAlarmOn() {
    return rfrecIsAlarmOn;
  }

  public void setRfrecIsAlarmOn(Boolean inRfrecIsAlarmOn) {
    rfrecIsAlarmOn = inRfrecIsAlarmOn;
  }

  public Boolean getRfrecIsBulbOn() {
    return rfrecIsBulbOn;
  }

  public void setRfrecIsBulbOn(Boolean inRfrecIsBulbOn) {
    rfrecIsBulbOn = inRfrecIsBulbOn;
  }

  public Double getRfrecMaxMonitoredTmp() {
    return rfrecMaxMonitoredTmp;
  }

  public void setRfrecMaxMonitoredTmp(Double inRfrecMaxMonitoredTmp) {
    rfrecMaxMonitoredTmp = inRfrecMaxMonitoredTmp;
  }

  public Double getRfrecMinMonitoredTmp() {
    return rfrecMinMonitoredTmp;
  }

  public void setRfrecMinMonitoredTmp(Double inRfrecMinMonitoredTmp) {
    rfrecMinMonitoredTmp = inRfrecMinMonitoredTmp;
  }

  public Double getRfrecReeferHours() {
    return rfrecReeferHours;
  }

  public void setRfrecReeferHours(Double inRfrecReeferHours) {
    rfrecReeferHours = inRfrecReeferHours;
  }

  public String getRfrecRemark() {
    return rfrecRemark;
  }

  public void setRfrecRemark(String inRfrecRemark) {
    rfrecRemark = inRfrecRemark;
  }

  public Double getRfrecReturnTmp() {
    return rfrecReturnTmp;
  }

  public void setRfrecReturnTmp(Double inRfrecReturnTmp) {
    rfrecReturnTmp = inRfrecReturnTmp;
  }

  public Double getRfrecSensor1Tmp() {
    return rfrecSensor1Tmp;
  }

  public void setRfrecSensor1Tmp(Double inRfrecSensor1Tmp) {
    rfrecSensor1Tmp = inRfrecSensor1Tmp;
  }

  public Double getRfrecSensor2Tmp() {
    return rfrecSensor2Tmp;
  }

  public void setRfrecSensor2Tmp(Double inRfrecSensor2Tmp) {
    rfrecSensor2Tmp = inRfrecSensor2Tmp;
  }

  public Double getRfrecSensor3Tmp() {
    return rfrecSensor3Tmp;
  }

  public void setRfrecSensor3Tmp(Double inRfrecSensor3Tmp) {
    rfrecSensor3Tmp = inRfrecSensor3Tmp;
  }

  public Double getRfrecSensor4Tmp() {
    return rfrecSensor4Tmp;
  }

  public void setRfrecSensor4Tmp(Double inRfrecSensor4Tmp) {
    rfrecSensor4Tmp = inRfrecSensor4Tmp;
  }

  public Double getRfrecSetPointTmp() {
    return rfrecSetPointTmp;
  }

  public void setRfrecSetPointTmp(Double inRfrecSetPointTmp) {
    rfrecSetPointTmp = inRfrecSetPointTmp;
  }

  public Double getRfrecSupplyTmp() {
    return rfrecSupplyTmp;
  }

  public void setRfrecSupplyTmp(Double inRfrecSupplyTmp) {
    rfrecSupplyTmp = inRfrecSupplyTmp;
  }

  public Double getRfrecVentSetting() {
    return rfrecVentSetting;
  }

  public void setRfrecVentSetting(Double inRfrecVentSetting) {
    rfrecVentSetting = inRfrecVentSetting;
  }

  public VentUnitEnum getRfrecVentUnit() {
    return rfrecVentUnit;
  }

  public void setRfrecVentUnit(VentUnitEnum inRfrecVentUnit) {
    rfrecVentUnit = inRfrecVentUnit;
  }
}
