package com.talbero.framework.metafields;

import java.io.Serializable;

/** Stand-in for the host framework: the letter case a text widget keeps (constants by name). */
public final class LetterCase implements Serializable {

  public static final LetterCase MIXED = new LetterCase("MIXED");

  private final String _name;

  private LetterCase(String inName) {
    _name = inName;
  }

  public String toString() {
    return _name;
  }
}
