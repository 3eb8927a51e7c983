package com.talbero.argo.business.xps.model;

import com.talbero.framework.persistence.HibernatingEntity;

import java.io.Serializable;
import java.util.Date;

/** Stand-in for the host framework: a reefer reading of a container that XPS imports, kept by the stand-in persistence. */
public class XpeImportReeferDetail extends HibernatingEntity {

  private Long reeferdetailGkey;

  public Long getReeferdetailGkey() {
    return reeferdetailGkey;
  }

  public void setReeferdetailGkey(Long inReeferdetailGkey) {
    reeferdetailGkey = inReeferdetailGkey;
  }

  public Serializable getPrimaryKey() {
    return reeferdetailGkey;
  }

  private Long reeferdetailPkey;
  private Long reeferdetailContainerKey;
  private String reeferdetailContainerId;
  private Float reeferdetailMaximumOkTemperature;
  private Float reeferdetailMinimumOkTemperature;
  private Float reeferdetailReceivalTemperature;
  private Float reeferdetailHumidityPct;
  private Float reeferdetailVentSetting;
  private Character reeferdetailVentUnits;
  private Float reeferdetailVent;
  private Float reeferdetailO2Pct;
  private Float reeferdetailCO2Pct;
  private String reeferdetailMonitorTime1;
  private String reeferdetailMonitorTime2;
  private String reeferdetailMonitorTime3;
  private String reeferdetailMonitorTime4;
  private Long reeferdetailMinimumBeforeApplyToNext;
  private Long reeferdetailMinimumBeforeUnplugWarning;
  private Date reeferdetailTimeMonitoringStarts;
  private Date reeferdetailTimeToPlugIn;
  private Date reeferdetailTimeDisconnected;
  private Float reeferdetailSetpointExpectedTemperature;
  private Float reeferdetailSupplyTemperature;
  private Float reeferdetailReturnTemperature;
  private Float reeferdetailMinimumTemperature;
  private Float reeferdetailMaximumTemperature;
  private Float reeferdetailHumidity;
  private Boolean reeferdetailDrainsOpen;
  private Boolean reeferdetailBulbOn;
  private String reeferdetailFanSet;
  private Float reeferdetailDefrostTemperature;
  private Float reeferdetailDefrostInterval;
  private String reeferdetailClient;
  private String reeferdetailExpectedSizeType;
  private String reeferdetailFacType;
  private String reeferdetailComType;
  private Boolean reeferdetailMalfunction;
  private String reeferdetailRemarks;
  private String reeferdetailMessageEvent;
  private String reeferdetailSource;
  private String reeferdetailTask;
  private Date reeferdetailEventTime;
  private String reeferdetailActive;
  private String reeferdetailDetailsSource;
  private String reeferdetailRefconContainerId;
  private String reeferdetailRequest6072;
  private String reeferdetailFaultCode;

  public Long getReeferdetailPkey() {
    return reeferdetailPkey;
  }

  public void setReeferdetailPkey(Long inValue) {
    reeferdetailPkey = inValue;
  }

  public Long getReeferdetailContainerKey() {
    return reeferdetailContainerKey;
  }

  public void setReeferdetailContainerKey(Long inValue) {
    reeferdetailContainerKey = inValue;
  }

  public String getReeferdetailContainerId() {
    return reeferdetailContainerId;
  }

  public void setReeferdetailContainerId(String inValue) {
    reeferdetailContainerId = inValue;
  }

  public Float getReeferdetailMaximumOkTemperature() {
    return reeferdetailMaximumOkTemperature;
  }

  public void setReeferdetailMaximumOkTemperature(Float inValue) {
    reeferdetailMaximumOkTemperature = inValue;
  }

  public Float getReeferdetailMinimumOkTemperature() {
    return reeferdetailMinimumOkTemperature;
  }

  public void setReeferdetailMinimumOkTemperature(Float inValue) {
    reeferdetailMinimumOkTemperature = inValue;
  }

  public Float getReeferdetailReceivalTemperature() {
    return reeferdetailReceivalTemperature;
  }

  public void setReeferdetailReceivalTemperature(Float inValue) {
    reeferdetailReceivalTemperature = inValue;
  }

  public Float getReeferdetailHumidityPct() {
    return reeferdetailHumidityPct;
  }

  public void setReeferdetailHumidityPct(Float inValue) {
    reeferdetailHumidityPct = inValue;
  }

  public Float getReeferdetailVentSetting() {
    return reeferdetailVentSetting;
  }

  public void setReeferdetailVentSetting(Float inValue) {
    reeferdetailVentSetting = inValue;
  }

  public Character getReeferdetailVentUnits() {
    return reeferdetailVentUnits;
  }

  public void setReeferdetailVentUnits(Character inValue) {
    reeferdetailVentUnits = inValue;
  }

  public Float getReeferdetailVent() {
    return reeferdetailVent;
  }

  public void setReeferdetailVent(Float inValue) {
    reeferdetailVent = inValue;
  }

  public Float getReeferdetailO2Pct() {
    return reeferdetailO2Pct;
  }

  public void setReeferdetailO2Pct(Float inValue) {
    reeferdetailO2Pct = inValue;
  }

  public Float getReeferdetailCO2Pct() {
    return reeferdetailCO2Pct;
  }

  public void setReeferdetailCO2Pct(Float inValue) {
    reeferdetailCO2Pct = inValue;
  }

  public String getReeferdetailMonitorTime1() {
    return reeferdetailMonitorTime1;
  }

  public void setReeferdetailMonitorTime1(String inValue) {
    reeferdetailMonitorTime1 = inValue;
  }

  public String getReeferdetailMonitorTime2() {
    return reeferdetailMonitorTime2;
  }

  public void setReeferdetailMonitorTime2(String inValue) {
    reeferdetailMonitorTime2 = inValue;
  }

  public String getReeferdetailMonitorTime3() {
    return reeferdetailMonitorTime3;
  }

  public void setReeferdetailMonitorTime3(String inValue) {
    reeferdetailMonitorTime3 = inValue;
  }

  public String getReeferdetailMonitorTime4() {
    return reeferdetailMonitorTime4;
  }

  public void setReeferdetailMonitorTime4(String inValue) {
    reeferdetailMonitorTime4 = inValue;
  }

  public Long getReeferdetailMinimumBeforeApplyToNext() {
    return reeferdetailMinimumBeforeApplyToNext;
  }

  public void setReeferdetailMinimumBeforeApplyToNext(Long inValue) {
    reeferdetailMinimumBeforeApplyToNext = inValue;
  }

  public Long getReeferdetailMinimumBeforeUnplugWarning() {
    return reeferdetailMinimumBeforeUnplugWarning;
  }

  public void setReeferdetailMinimumBeforeUnplugWarning(Long inValue) {
    reeferdetailMinimumBeforeUnplugWarning = inValue;
  }

  public Date getReeferdetailTimeMonitoringStarts() {
    return reeferdetailTimeMonitoringStarts;
  }

  public void setReeferdetailTimeMonitoringStarts(Date inValue) {
    reeferdetailTimeMonitoringStarts = inValue;
  }

  public Date getReeferdetailTimeToPlugIn() {
    return reeferdetailTimeToPlugIn;
  }

  public void setReeferdetailTimeToPlugIn(Date inValue) {
    reeferdetailTimeToPlugIn = inValue;
  }

  public Date getReeferdetailTimeDisconnected() {
    return reeferdetailTimeDisconnected;
  }

  public void setReeferdetailTimeDisconnected(Date inValue) {
    reeferdetailTimeDisconnected = inValue;
  }

  public Float getReeferdetailSetpointExpectedTemperature() {
    return reeferdetailSetpointExpectedTemperature;
  }

  public void setReeferdetailSetpointExpectedTemperature(Float inValue) {
    reeferdetailSetpointExpectedTemperature = inValue;
  }

  public Float getReeferdetailSupplyTemperature() {
    return reeferdetailSupplyTemperature;
  }

  public void setReeferdetailSupplyTemperature(Float inValue) {
    reeferdetailSupplyTemperature = inValue;
  }

  public Float getReeferdetailReturnTemperature() {
    return reeferdetailReturnTemperature;
  }

  public void setReeferdetailReturnTemperature(Float inValue) {
    reeferdetailReturnTemperature = inValue;
  }

  public Float getReeferdetailMinimumTemperature() {
    return reeferdetailMinimumTemperature;
  }

  public void setReeferdetailMinimumTemperature(Float inValue) {
    reeferdetailMinimumTemperature = inValue;
  }

  public Float getReeferdetailMaximumTemperature() {
    return reeferdetailMaximumTemperature;
  }

  public void setReeferdetailMaximumTemperature(Float inValue) {
    reeferdetailMaximumTemperature = inValue;
  }

  public Float getReeferdetailHumidity() {
    return reeferdetailHumidity;
  }

  public void setReeferdetailHumidity(Float inValue) {
    reeferdetailHumidity = inValue;
  }

  public Boolean getReeferdetailDrainsOpen() {
    return reeferdetailDrainsOpen;
  }

  public void setReeferdetailDrainsOpen(Boolean inValue) {
    reeferdetailDrainsOpen = inValue;
  }

  public Boolean getReeferdetailBulbOn() {
    return reeferdetailBulbOn;
  }

  public void setReeferdetailBulbOn(Boolean inValue) {
    reeferdetailBulbOn = inValue;
  }

  public String getReeferdetailFanSet() {
    return reeferdetailFanSet;
  }

  public void setReeferdetailFanSet(String inValue) {
    reeferdetailFanSet = inValue;
  }

  public Float getReeferdetailDefrostTemperature() {
    return reeferdetailDefrostTemperature;
  }

  public void setReeferdetailDefrostTemperature(Float inValue) {
    reeferdetailDefrostTemperature = inValue;
  }

  public Float getReeferdetailDefrostInterval() {
    return reeferdetailDefrostInterval;
  }

  public void setReeferdetailDefrostInterval(Float inValue) {
    reeferdetailDefrostInterval = inValue;
  }

  public String getReeferdetailClient() {
    return reeferdetailClient;
  }

  public void setReeferdetailClient(String inValue) {
    reeferdetailClient = inValue;
  }

  public String getReeferdetailExpectedSizeType() {
    return reeferdetailExpectedSizeType;
  }

  public void setReeferdetailExpectedSizeType(String inValue) {
    reeferdetailExpectedSizeType = inValue;
  }

  public String getReeferdetailFacType() {
    return reeferdetailFacType;
  }

  public void setReeferdetailFacType(String inValue) {
    reeferdetailFacType = inValue;
  }

  public String getReeferdetailComType() {
    return reeferdetailComType;
  }

  public void setReeferdetailComType(String inValue) {
    reeferdetailComType = inValue;
  }

  public Boolean getReeferdetailMalfunction() {
    return reeferdetailMalfunction;
  }

  public void setReeferdetailMalfunction(Boolean inValue) {
    reeferdetailMalfunction = inValue;
  }

  public String getReeferdetailRemarks() {
    return reeferdetailRemarks;
  }

  public void setReeferdetailRemarks(String inValue) {
    reeferdetailRemarks = inValue;
  }

  public String getReeferdetailMessageEvent() {
    return reeferdetailMessageEvent;
  }

  public void setReeferdetailMessageEvent(String inValue) {
    reeferdetailMessageEvent = inValue;
  }

  public String getReeferdetailSource() {
    return reeferdetailSource;
  }

  public void setReeferdetailSource(String inValue) {
    reeferdetailSource = inValue;
  }

  public String getReeferdetailTask() {
    return reeferdetailTask;
  }

  public void setReeferdetailTask(String inValue) {
    reeferdetailTask = inValue;
  }

  public Date getReeferdetailEventTime() {
    return reeferdetailEventTime;
  }

  public void setReeferdetailEventTime(Date inValue) {
    reeferdetailEventTime = inValue;
  }

  public String getReeferdetailActive() {
    return reeferdetailActive;
  }

  public void setReeferdetailActive(String inValue) {
    reeferdetailActive = inValue;
  }

  public String getReeferdetailDetailsSource() {
    return reeferdetailDetailsSource;
  }

  public void setReeferdetailDetailsSource(String inValue) {
    reeferdetailDetailsSource = inValue;
  }

  public String getReeferdetailRefconContainerId() {
    return reeferdetailRefconContainerId;
  }

  public void setReeferdetailRefconContainerId(String inValue) {
    reeferdetailRefconContainerId = inValue;
  }

  public String getReeferdetailRequest6072() {
    return reeferdetailRequest6072;
  }

  public void setReeferdetailRequest6072(String inValue) {
    reeferdetailRequest6072 = inValue;
  }

  public String getReeferdetailFaultCode() {
    return reeferdetailFaultCode;
  }

  public void setReeferdetailFaultCode(String inValue) {
    reeferdetailFaultCode = inValue;
  }
}
