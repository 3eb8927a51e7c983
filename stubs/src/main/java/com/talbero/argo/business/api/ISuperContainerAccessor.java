package com.talbero.argo.business.api;

import com.talbero.argo.business.xps.mediators.IXpeContainerArgoAccessor;
import com.talbero.framework.util.ValueHolder;

import java.io.Serializable;

/** Stand-in for the host framework: reads the fields of a unit the EDI and XPS exports take from the module. */
public interface ISuperContainerAccessor extends IXpeContainerArgoAccessor {

  String getDepartureEquipmentOrderNbr();

  String getArrivalEquipmentOrderNbr();

  String getContainerargoSealNbr1();

  String getContainerargoSealNbr2();

  String getContainerargoCommodityShortName();

  String getContainerargoReeferVentPct();

  String getContainerargoReeferVentUnitAsString();

  String getContainerargoDischargePort2();

  Double getContainerargoVGMWeight();

  String getContainerargoVGMEntity();

  String getContainerargoVGMVerifiedDate();

  String getContainerargoCategoryEnumKey();

  String getContainerargoStatusEnumKey();

  ValueHolder[] getContainerargoHazItemsVao();

  String[] getContainerargoBundles();

  String getContainerargoDepartVisitLocType();

  String getContainerargoAccessoryId();

  String getContainerargoAcryEqtypId();

  String getContainerargoAcryTypeId();

  String getContainerargoAcryDescription();

  String getContainerargoReeferTempAsString();

  String getContainerargoOwner();

  String getContainerargoPreviousOperator();

  Serializable getContainerargoArriveVisitGkey();

  String getContainerargoOriginalLoadPort();

  String getContainerargoEquipmentRfrType();

  String getContainerargoPlannedVesselSlot();

  String getContainerargoOpdPort1UnLoc();

  String getContainerargoOpdPort2UnLoc();

  String getContainerargoOpdPort3UnLoc();

  String getContainerargoLoadPortScheduleKCode();

  String getContainerargoDischargePort1ScheduleKCode();

  String getContainerargoDischargePort2ScheduleKCode();

  String getContainerargoOptionalDischargePort1ScheduleKCode();

  String getContainerargoOptionalDischargePort2ScheduleKCode();

  String getContainerargoOptionalDischargePort3ScheduleKCode();

  String getContainerargoOriginalLoadPortScheduleKCode();

  String getContainerargoLoadPortScheduleDCode();

  String getContainerargoDischargePort1ScheduleDCode();

  String getContainerargoDischargePort2ScheduleDCode();

  String getContainerargoOptionalDischargePort1ScheduleDCode();

  String getContainerargoOptionalDischargePort2ScheduleDCode();

  String getContainerargoOptionalDischargePort3ScheduleDCode();

  String getContainerargoOriginalLoadPortScheduleDCode();

  String getContainerargoLoadPortSplcCode();

  String getContainerargoDischargePort1SplcCode();

  String getContainerargoDischargePort2SplcCode();

  String getContainerargoOptionalDischargePort1SplcCode();

  String getContainerargoOptionalDischargePort2SplcCode();

  String getContainerargoOptionalDischargePort3SplcCode();

  String getContainerargoOriginalLoadPortSplcCode();

  String getContainerargoOptionalDischargePort1Name();

  String getContainerargoOptionalDischargePort2Name();

  String getContainerargoOptionalDischargePort3Name();

  String getContainerargoLoadPortId();

  String getContainerargoOriginalLoadPortId();

  String getContainerargoDischargePort1Id();

  String getContainerargoDischargePort2Id();

  String getContainerargoOptionalDischargePort1Id();

  String getContainerargoOptionalDischargePort2Id();

  String getContainerargoOptionalDischargePort3Id();

  String getOrderPurposeId();

  String getOrderPurposeDescription();
}
