package com.talbero.argo.business.xps;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ContextHelper;
import com.talbero.argo.business.model.LocPosition;
import com.talbero.argo.business.model.Yard;
import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageLevel;

import java.io.IOException;

/**
 * Stand-in for the host framework: sends equipment control requests to the XPS of a yard. XPS is not part of the stand-in
 * and plans nothing: a vessel discharge forwarded to it (the module's DelegatingEcHandler discharges through its own
 * handler first) is accepted; a men working request (on the same channel) is accepted when its bin is one of the yard's;
 * a rail discharge or load is accepted; an XD decking request meets an XPS that cannot be reached (XPS_TPC_ERROR, a warning in
 * the thread's messages), which its caller answers with its own fallback position. Other requests get no response.
 */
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
    return answer(inMessage, read(inMessage).getName() + "-Response", 0, null);
  }

  public static Message processRailLoad(Message inMessage, Yard inYard) {
    return answer(inMessage, read(inMessage).getName() + "-Response", 0, null);
  }

  public static Message processStartingNewCraneActivity(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processStoppingCurrentCraneActivity(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processVesselDischarge(Message inMessage, Yard inYard) throws BizViolation {
    BentoNode request = read(inMessage);
    if (!"SetMenWorkingInArea".equals(request.getName())) {
      return answer(inMessage, request.getName() + "-Response", 0, null);
    }
    String bin = request.findNode("SetMenWorkingInArea").getString("binName");
    boolean known = LocPosition.createYardPosition(inYard, bin, null, null, false).getPosBin() != null;
    return answer(inMessage, "response", known ? 0 : -1, known ? null : "Unknown bin " + bin);
  }

  public static Message processVesselLoad(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processWorkInstructionUpdate(Message inMessage, Yard inYard) {
    return null;
  }

  public static Message processXdMessage(Message inMessage, Yard inYard) {
    MessageCollector messages = ContextHelper.getThreadMessageCollector();
    if (messages != null) {
      messages.appendMessage(MessageLevel.WARNING, ArgoPropertyKeys.XPS_TPC_ERROR, null);
    }
    return null;
  }

  private static BentoNode read(Message inMessage) {
    inMessage.getData().prepareToRead();
    try {
      return new BentoNode(inMessage);
    } catch (IOException e) {
      throw BizFailure.wrap(e);
    }
  }

  /** The reply to the request: a bento of that name with its result and, on a failure, the error. */
  private static Message answer(Message inRequest, String inName, int inResult, String inError) {
    BentoNode response = new BentoNode(inName);
    response.addInteger("result", inResult);
    if (inError != null) {
      response.addString("error", inError);
    }
    Message reply = new Message(inRequest.getMessageID());
    try {
      response.writeToStream(reply);
    } catch (IOException e) {
      throw BizFailure.wrap(e);
    }
    return reply;
  }
}
