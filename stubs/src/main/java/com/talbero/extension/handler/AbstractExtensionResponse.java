package com.talbero.extension.handler;

import com.talbero.framework.util.message.MessageCollector;
import com.talbero.framework.util.message.MessageCollectorFactory;

/** Stand-in for the host framework: what an extension handler answers; the status says whether an extension ran, the collector holds its messages. */
public class AbstractExtensionResponse {
  private ExtensionResponseStatus _status = ExtensionResponseStatus.UNKNOWN;
  private final MessageCollector _messageCollector = MessageCollectorFactory.createMessageCollector();

  public MessageCollector getMessageCollector() {
    return _messageCollector;
  }

  public ExtensionResponseStatus getStatus() {
    return _status;
  }

  public void setStatus(ExtensionResponseStatus inStatus) {
    _status = inStatus;
  }

  public boolean hasStatus(ExtensionResponseStatus inStatus) {
    return _status == inStatus;
  }
}
