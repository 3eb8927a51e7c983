package com.talbero.framework.util;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.message.MessageCollector;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/** Stand-in for the host framework: the user context and message collector bound to the running thread's unit of work. */
public class TransactionParms {

  private UserContext _userContext;
  private MessageCollector _messageCollector;

  public static TransactionParms getBoundParms() {
    return (TransactionParms) TransactionSynchronizationManager.getResource(TransactionParms.class);
  }

  public static boolean isBound() {
    return TransactionSynchronizationManager.hasResource(TransactionParms.class);
  }

  public static void unbind() {
    if (isBound()) {
      TransactionSynchronizationManager.unbindResource(TransactionParms.class);
    }
  }

  /** Binds these parms to the thread, in place of any bound before. */
  public void bind() {
    unbind();
    TransactionSynchronizationManager.bindResource(TransactionParms.class, this);
  }

  public UserContext getUserContext() {
    return _userContext;
  }

  public void setUserContext(UserContext inUserContext) {
    _userContext = inUserContext;
  }

  public MessageCollector getMessageCollector() {
    return _messageCollector;
  }

  public void setMessageCollector(MessageCollector inMessageCollector) {
    _messageCollector = inMessageCollector;
  }
}
