package com.talbero.framework.util;

/** Stand-in for the host framework: a pair of values. */
public class DoubleValue<A, B> {

  private final A _first;
  private final B _second;

  public DoubleValue(A inFirst, B inSecond) {
    _first = inFirst;
    _second = inSecond;
  }

  public A getFirst() {
    return _first;
  }

  public B getSecond() {
    return _second;
  }
}
