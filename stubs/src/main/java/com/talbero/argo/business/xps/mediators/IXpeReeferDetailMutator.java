package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/** Stand-in for the host framework: writes the ReeferDetail fields that the XPS cache hands to the module. */
public interface IXpeReeferDetailMutator {

  void setReeferdetailGkey(Long inGkey);

  void setReeferdetailPkey(Long inPkey);

  void setReeferdetailContainerKey(Long inContainerKey);

  void setReeferdetailContainerId(String inContainerId);

  void setReeferdetailMaximumOkTemperature(Float inTemperature);

  void setReeferdetailMinimumOkTemperature(Float inTemperature);

  void setReeferdetailReceivalTemperature(Float inReceivalTemperature);

  void setReeferdetailHumidityPct(Float inPercent);

  void setReeferdetailVentSetting(Float inVentSetting);

  void setReeferdetailVentUnits(Character inVentUnits);

  void setReeferdetailO2Pct(Float inPercent);

  void setReeferdetailCO2Pct(Float inPercent);

  void setReeferdetailMonitorTime1(String inMonitorTime1);

  void setReeferdetailMonitorTime2(String inMonitorTime2);

  void setReeferdetailMonitorTime3(String inMonitorTime3);

  void setReeferdetailMonitorTime4(String inMonitorTime4);

  void setReeferdetailMinimumBeforeApplyToNext(Long inMinimumBeforeApplyToNext);

  void setReeferdetailMinimumBeforeUnplugWarning(Long inMinimumBeforeUnplugWarning);

  void setReeferdetailTimeMonitoringStarts(Date inTimeMonitoringStarts);

  void setReeferdetailTimeToPlugIn(Date inTimeToPlugIn);

  void setReeferdetailTimeDisconnected(Date inTimeDisconnected);

  void setReeferdetailSetpointExpectedTemperature(Float inTemperature);

  void setReeferdetailSupplyTemperature(Float inTemperature);

  void setReeferdetailReturnTemperature(Float inTemperature);

  void setReeferdetailMinimumTemperature(Float inTemperature);

  void setReeferdetailMaximumTemperature(Float inTemperature);

  void setReeferdetailHumidity(Float inPercent);

  void setReeferdetailDrainsOpen(Boolean inDrains);

  void setReeferdetailBulbOn(Boolean inBulbMode);

  void setReeferdetailFanSet(String inFanSet);

  void setReeferdetailDefrostTemperature(Float inTemperature);

  void setReeferdetailDefrostInterval(Float inDefrostInterval);

  void setReeferdetailClient(String inClient);

  void setReeferdetailExpectedSizeType(String inExpectedSizeType);

  void setReeferdetailFacType(String inFacType);

  void setReeferdetailComType(String inComType);

  void setReeferdetailMalfunction(Boolean inAlarm);

  void setReeferdetailRemarks(String inRemarks);

  void setReeferdetailMessageEvent(String inMessageEvent);

  void setReeferdetailSource(String inSource);

  void setReeferdetailTask(String inTask);

  void setReeferdetailEventTime(Date inEventTime);

  void setReeferdetailActive(String inActive);

  void setReeferdetailDetailsSource(String inDetailsSource);

  void setReeferdetailRefconContainerId(String inRefconContainerId);

  void setReeferdetailRequest6072(String inRequest6072);

  void setReeferdetailFaultCode(String inFaultCode);
}
