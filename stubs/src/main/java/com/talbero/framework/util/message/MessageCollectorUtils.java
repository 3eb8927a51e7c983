package com.talbero.framework.util.message;

import com.talbero.framework.util.TransactionParms;

import java.util.Iterator;

/** Stand-in for the host framework: helpers over message collectors. */
public class MessageCollectorUtils {

  /** The collector of the unit of work bound to this thread, or a new one when none is bound. */
  public static MessageCollector getMessageCollector() {
    TransactionParms parms = TransactionParms.getBoundParms();
    if (parms != null && parms.getMessageCollector() != null) {
      return parms.getMessageCollector();
    }
    return MessageCollectorFactory.createMessageCollector();
  }

  public static void appendMessages(MessageCollector inOutTarget, MessageCollector inSource) {
    if (inOutTarget == null || inSource == null || inOutTarget == inSource) {
      return;
    }
    for (Iterator it = inSource.getMessages().iterator(); it.hasNext();) {
      inOutTarget.appendMessage((com.talbero.framework.util.internationalization.UserMessage) it.next());
    }
  }
}
