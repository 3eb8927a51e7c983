package com.talbero.framework.util.internationalization;

import com.talbero.framework.util.message.MessageLevel;

/** Stand-in for the host framework: a message for the user, a key with its parameters (or its own text) and a severity. */
public interface UserMessage {

  PropertyKey getMessageKey();

  Object[] getParms();

  MessageLevel getSeverity();

  /** The message's own text, the one it shows when it has no key. */
  String getMessage();
}
