package com.talbero.argo.business.ecn4;

import com.talbero.argo.business.model.Yard;
import com.talbero.community.message.Message;

/** Stand-in for the host framework: sends a bento message to the equipment control (ECN4) of a yard. No equipment control runs here; the message is dropped. */
public class Ecn4BentoClient {

  public static void processWithNoResponse(Message inMessage, Yard inYard) {
  }
}
