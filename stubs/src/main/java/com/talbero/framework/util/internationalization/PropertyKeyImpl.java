package com.talbero.framework.util.internationalization;

import java.io.Serializable;

/** Stand-in for the host framework: a property key, equal to any other with the same key string. */
public class PropertyKeyImpl implements PropertyKey, Serializable {

  private final String _key;

  public PropertyKeyImpl(String inKey) {
    _key = inKey;
  }

  public String getKey() {
    return _key;
  }

  public String getDefaultFormat() {
    return _key;
  }

  public boolean equals(Object inOther) {
    return inOther instanceof PropertyKey && _key != null && _key.equals(((PropertyKey) inOther).getKey());
  }

  public int hashCode() {
    return _key == null ? 0 : _key.hashCode();
  }

  public String toString() {
    return _key;
  }
}
