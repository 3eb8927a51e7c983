package com.talbero.xpscache.xpsmessage;

import com.talbero.community.bento.BentoNode;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;

/** Stand-in for the host framework: processes a bento message from XPS. */
public interface IBentoMessageProcessor {
  MessageCollector processBento(UserContext inUserContext, BentoNode inNode);
}
