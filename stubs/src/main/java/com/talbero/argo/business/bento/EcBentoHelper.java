package com.talbero.argo.business.bento;

import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;

/** Stand-in for the host framework: reads the bento node a message carries and writes a bento node into a new message (bean "ecBentoHelper"). */
public class EcBentoHelper implements IEcBentoHelper {

  public BentoNode extractBentoFromMessage(Message inMessage) {
    return new BentoNode(inMessage);
  }

  public Message wrapBentoInMessage(BentoNode inNode, int inMessageId) {
    Message message = new Message(inMessageId);
    inNode.writeToStream(message);
    return message;
  }
}
