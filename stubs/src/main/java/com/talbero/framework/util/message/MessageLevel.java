package com.talbero.framework.util.message;

import java.io.Serializable;

/** Stand-in for the host framework: the severity of a message. */
public final class MessageLevel implements Serializable {

  public static final MessageLevel INFO = new MessageLevel("INFO", 1);
  public static final MessageLevel WARNING = new MessageLevel("WARNING", 2);
  public static final MessageLevel SEVERE = new MessageLevel("SEVERE", 3);

  private final String _name;
  private final int _level;

  private MessageLevel(String inName, int inLevel) {
    _name = inName;
    _level = inLevel;
  }

  public String getName() {
    return _name;
  }

  private Object readResolve() {
    return _level == 1 ? INFO : _level == 2 ? WARNING : SEVERE;
  }

  public String toString() {
    return _name;
  }
}
