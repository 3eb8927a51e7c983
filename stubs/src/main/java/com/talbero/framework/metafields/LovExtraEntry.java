package com.talbero.framework.metafields;

import java.io.Serializable;

/** Stand-in for the host framework: the extra entry a list of values offers (constants by name). */
public final class LovExtraEntry implements Serializable {

  public static final LovExtraEntry EXTRA_ENTRY_NONE = new LovExtraEntry("EXTRA_ENTRY_NONE");

  private final String _name;

  private LovExtraEntry(String inName) {
    _name = inName;
  }

  public String toString() {
    return _name;
  }
}
