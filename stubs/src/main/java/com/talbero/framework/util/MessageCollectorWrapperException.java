package com.talbero.framework.util;

import com.talbero.framework.util.message.MessageCollector;

/** Stand-in for the host framework: an unchecked exception carrying the messages of a failed request. */
public class MessageCollectorWrapperException extends RuntimeException {

  public MessageCollectorWrapperException(MessageCollector inMessageCollector) {
    super(inMessageCollector.toCompactString());
  }
}
