package com.talbero.argo.business.xps;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;

/** Stand-in for the host framework: sends equipment control requests to the XPS of a yard. XPS is not part of the stand-in: no request gets a response. */
public class XpsTpcClient {

  public static Message processAdviseUnit(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processAssignPosition(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processEquipmentSelection(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processExchangeLaneUpdate(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processLoadPositionRequest(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processNotifyEquipmentDelivery(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processPlanDelivery(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processPlanIFTUnitToYard(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processRailDischarge(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processRailLoad(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processStartingNewCraneActivity(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processStoppingCurrentCraneActivity(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processVesselDischarge(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processVesselLoad(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processWorkInstructionUpdate(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processXdMessage(Message inMessage, Yard inYard) {
    return null;
  }
}
