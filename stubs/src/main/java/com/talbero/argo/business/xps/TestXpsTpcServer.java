package com.talbero.argo.business.xps;

import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizFailure;

import java.io.IOException;

/**
 * Stand-in for the host framework: the responses a test XPS server gives: a bento node named for the response, with the
 * test equipment, position and exchange area.
 */
public class TestXpsTpcServer {

  private final int _port;
  private final String _eqId;
  private final Yard _yard;
  private final String _posId;
  private String _exchangeAreaId;

  public TestXpsTpcServer(int inPort, String inEqId, Yard inYard, String inPosId) {
    _port = inPort;
    _eqId = inEqId;
    _yard = inYard;
    _posId = inPosId;
  }

  public void setTestExchangeAreaId(String inExchangeAreaId) {
    _exchangeAreaId = inExchangeAreaId;
  }

  private Message response(BentoNode inNode) {
    addIfSet(inNode, "eqId", _eqId);
    addIfSet(inNode, "posId", _posId);
    addIfSet(inNode, "exchangeAreaId", _exchangeAreaId);
    addIfSet(inNode, "yardId", _yard == null ? null : _yard.getYrdId());
    Message message = new Message();
    try {
      inNode.writeToStream(message);
    } catch (IOException e) {
      throw BizFailure.wrap(e);
    }
    return message;
  }

  private static void addIfSet(BentoNode inNode, String inName, String inValue) {
    if (inValue != null) {
      inNode.addString(inName, inValue);
    }
  }

  public Message createAssignPositionResponseMessage() {
    return response(new BentoNode("AssignPositionResponse"));
  }

  public Message createHatchclerkSuccessMessage() {
    return response(new BentoNode("HatchclerkSuccess"));
  }

  public Message createNotifyEquipmentDeliverySuccessMessage() {
    return response(new BentoNode("NotifyEquipmentDeliverySuccess"));
  }

  public Message createPlanDeliveryResponseMessage() {
    return response(new BentoNode("PlanDeliveryResponse"));
  }

  public Message createRailInspSuccessMessage() {
    return response(new BentoNode("RailInspSuccess"));
  }

  public Message createSelectEquipmentResponseMessage() {
    return response(new BentoNode("SelectEquipmentResponse"));
  }

  public Message createStartCraneActivityFailureMessage() {
    return response(new BentoNode("StartCraneActivityFailure"));
  }

  public Message createStartCraneActivitySuccessMessage() {
    return response(new BentoNode("StartCraneActivitySuccess"));
  }

  public Message createXdAdviseUnitResponseMessage() {
    return response(new BentoNode("XdAdviseUnitResponse"));
  }

  public Message createLoadPositionRequestResponse(BentoNode inRequest) {
    return response(new BentoNode("LoadPositionRequestResponse"));
  }

  public Message createXdRequestResponseMessage(String inCtrId, String inRequest, LocPosition inPosition, boolean inDeckAsTwin, boolean inDifferentBlocks) {
    BentoNode node = new BentoNode("XdRequestResponse");
    addIfSet(node, "ctrId", inCtrId);
    addIfSet(node, "request", inRequest);
    addIfSet(node, "position", inPosition == null ? null : inPosition.getPosSlot());
    node.addString("twin", String.valueOf(inDeckAsTwin));
    node.addString("differentBlocks", String.valueOf(inDifferentBlocks));
    return response(node);
  }
}
