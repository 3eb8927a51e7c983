package com.talbero.argo.business.bento;

import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.internationalization.PropertyKeyFactory;

import java.io.IOException;

/** Stand-in for the host framework: reads the bento node a message carries and writes a bento node into a new message (bean "ecBentoHelper"). */
public class EcBentoHelper implements IEcBentoHelper {

  /** The bento the message carries, read from its start; the message is left to be read again from its start. */
  public BentoNode extractBentoFromMessage(Message inMessage) {
    try {
      inMessage.getData().prepareToRead();
      return new BentoNode(inMessage);
    } catch (IOException e) {
      throw BizFailure.wrap(e);
    } finally {
      inMessage.getData().prepareToRead();
    }
  }

  public Message wrapBentoInMessage(BentoNode inNode, int inMessageId) throws BizViolation {
    Message message = new Message(inMessageId);
    try {
      inNode.writeToStream(message);
    } catch (IOException e) {
      throw BizViolation.create(PropertyKeyFactory.valueOf("BENTO_WRITE_FAILED"), e, null, null);
    }
    return message;
  }
}
