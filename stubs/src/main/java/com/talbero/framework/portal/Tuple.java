package com.talbero.framework.portal;

import java.io.Serializable;

/** Stand-in for the host framework: a pair of values. */
public class Tuple<A, B> implements Serializable {

  private final A _first;
  private final B _second;

  private Tuple(A inFirst, B inSecond) {
    _first = inFirst;
    _second = inSecond;
  }

  public static <A, B> Tuple<A, B> create(A inFirst, B inSecond) {
    return new Tuple<A, B>(inFirst, inSecond);
  }

  public A getFirst() {
    return _first;
  }

  public B getSecond() {
    return _second;
  }

  public boolean equals(Object inOther) {
    if (!(inOther instanceof Tuple)) {
      return false;
    }
    Tuple other = (Tuple) inOther;
    return (_first == null ? other._first == null : _first.equals(other._first))
        && (_second == null ? other._second == null : _second.equals(other._second));
  }

  public int hashCode() {
    return (_first == null ? 0 : _first.hashCode()) * 31 + (_second == null ? 0 : _second.hashCode());
  }

  public String toString() {
    return "(" + _first + ", " + _second + ")";
  }
}
