package com.talbero.xpscache.constants;

/** Stand-in for the host framework: whether a truck has a trailer, with its stored value. */
public enum HasTrailer {
  HAS_A_TRAILER(1), HAS_SPECIFIC_TRAILER(2);

  private final int _serialValue;

  HasTrailer(int inSerialValue) {
    _serialValue = inSerialValue;
  }

  public int toSerialValue() {
    return _serialValue;
  }
}
