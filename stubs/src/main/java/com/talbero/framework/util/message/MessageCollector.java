/*
 * User messages are kept in a list in arrival order and filtered by severity on each query, so
 * hasError means at least one SEVERE message. registerExceptions turns a violation chain into one
 * message per link, and the string forms print the raw list with no translation.
 */
package com.talbero.framework.util.message;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.util.BizFailure;
import com.talbero.framework.util.BizViolation;
import com.talbero.framework.util.MetafieldUserMessageImp;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.framework.util.internationalization.UserMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Stand-in for the host framework: collects the messages of a unit of work, in order. */
public class MessageCollector {

  private final List<UserMessage> _messages = new ArrayList<UserMessage>();
  private IErrorOverrides _errorOverrides;

  public MessageCollector() {
  }

  MessageCollector(IErrorOverrides inErrorOverrides) {
    _errorOverrides = inErrorOverrides;
  }

  public void appendMessage(UserMessage inMessage) {
    if (inMessage != null) {
      _messages.add(inMessage);
    }
  }

  public void appendMessage(BizFailure inFailure) {
    registerExceptions(inFailure);
  }

  public void appendMessage(MessageLevel inLevel, PropertyKey inKey, String inMessage, Object... inParms) {
    _messages.add(new MetafieldUserMessageImp(inLevel, inKey, inMessage, null, inParms));
  }

  /** Records an exception as severe messages: a violation with its chain, any other by its message. */
  public void registerExceptions(Throwable inThrowable) {
    if (inThrowable instanceof BizViolation) {
      for (Iterator it = ((BizViolation) inThrowable).iterator(); it.hasNext();) {
        appendMessage((BizViolation) it.next());
      }
    } else if (inThrowable instanceof BizFailure && ((BizFailure) inThrowable).getMessageKey() != null) {
      BizFailure bf = (BizFailure) inThrowable;
      _messages.add(new MetafieldUserMessageImp(MessageLevel.SEVERE, bf.getMessageKey(), bf.getMessage(),
          bf.getMetafieldId(), bf.getParms()));
    } else if (inThrowable instanceof BizFailure && inThrowable.getCause() instanceof BizViolation) {
      registerExceptions(inThrowable.getCause());
    } else if (inThrowable != null) {
      _messages.add(new MetafieldUserMessageImp(MessageLevel.SEVERE, null, String.valueOf(inThrowable), null, null));
    }
  }

  public boolean hasError() {
    return !getMessages(MessageLevel.SEVERE).isEmpty();
  }

  public boolean containsMessageLevel(MessageLevel inLevel) {
    return !getMessages(inLevel).isEmpty();
  }

  public boolean containsMessage() {
    return !_messages.isEmpty();
  }

  public boolean containsMessage(PropertyKey inKey) {
    for (UserMessage m : _messages) {
      if (inKey != null && inKey.equals(m.getMessageKey())) {
        return true;
      }
    }
    return false;
  }

  public int getMessageCount() {
    return _messages.size();
  }

  public List getMessages() {
    return new ArrayList<UserMessage>(_messages);
  }

  public List<UserMessage> getMessages(MessageLevel inLevel) {
    List<UserMessage> list = new ArrayList<UserMessage>();
    for (UserMessage m : _messages) {
      if (m.getSeverity() == inLevel) {
        list.add(m);
      }
    }
    return list;
  }

  public IErrorOverrides getErrorOverrides() {
    return _errorOverrides;
  }

  public String toCompactString() {
    return _messages.toString();
  }

  public String toLoggableString(UserContext inUserContext) {
    return _messages.toString();
  }

  public String toString() {
    return _messages.toString();
  }
}
