package com.talbero.argo.business.xps.mediators;

import java.util.Date;

/** Stand-in for the host framework: reads the ContainerArgo fields that the XPS cache takes from the module. */
public interface IXpeContainerArgoAccessor {

  Date getContainerargoLastMoveTime();

  Boolean getContainerargoPreferCelsiusTemp();

  Boolean getContainerargoDesiredOnPowerState();

  Boolean getContainerargoLiveReefer();

  Boolean getContainerargoChanged();

  Boolean getContainerargoUnVerified();

  Boolean getContainerargoOnPower();

  Boolean getContainerargoWasDelivered();

  Boolean getContainerargoTransferableRelease();

  Boolean getContainerargoValidateReleaseGroup();

  Boolean getContainerargoWheeledCare();

  Boolean getContainerargoMustPlanToWheels();

  Boolean getContainerargoAddSlaveHeights();

  Boolean getContainerargoAddSlaveWeights();

  Boolean getContainerargoVerifiedLoadList();

  Boolean getContainerargoRailRASPriorityContainer();

  Boolean getContainerargoStop();

  Long getContainerargoWeight();

  Float getContainerargoReeferTemp();

  Float getContainerargoUpperReeferTemp();

  Float getContainerargoLowerReeferTemp();

  Long getContainerargoOverdimensionTop();

  Long getContainerargoOverdimensionRight();

  Long getContainerargoOverdimensionLeft();

  Long getContainerargoOverdimensionFront();

  Long getContainerargoOverdimensionBack();

  String getContainerargoArriveVisit();

  String getContainerargoDepartVisit();

  Character getContainerargoQArrive();

  Character getContainerargoQDepart();

  Character getContainerargoQCategory();

  Character getContainerargoQStatus();

  Character getContainerargoQHazStowReq();

  Character getContainerargoQEquipmentType();

  String getContainerargoEquipmentId();

  String getContainerargoBookingNumber();

  String getContainerargoEquipmentType();

  String getContainerargoLoadPort();

  String getContainerargoDischargePort();

  String getContainerargoDestination();

  String getContainerargoLineOperator();

  String getContainerargoGroup();

  String getContainerargoStow1();

  String getContainerargoCommodity();

  String[] getContainerargoHazards();

  String getContainerargoChassis();

  String getContainerargoTransId();

  Date getContainerargoRnDTime();

  Date getContainerargoYardInTime();

  Date getContainerargoYardOutTime();

  Date getContainerargoAppointmentTime();

  Date getContainerargoInventoryTime();

  String getContainerargoCommodityDescription();

  String getContainerargoEquipmentClass();

  String getContainerargoRemarks();

  String getContainerargoStow2();

  String getContainerargoStow3();
}
