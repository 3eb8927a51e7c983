package com.talbero.argo.business.bento;

import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.framework.util.BizViolation;

/** Stand-in for the host framework: wraps bento (XPS message) nodes in JMS-style messages and back. */
public interface IEcBentoHelper {

  BentoNode extractBentoFromMessage(Message inMessage);

  Message wrapBentoInMessage(BentoNode inNode, int inMessageId) throws BizViolation;
}
