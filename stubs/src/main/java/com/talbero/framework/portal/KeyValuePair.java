package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/** Stand-in for the host framework: a field and a value. */
public class KeyValuePair implements Serializable {

  private final MetafieldId _metafieldId;
  private final Object _value;

  public KeyValuePair(MetafieldId inMetafieldId, Object inValue) {
    _metafieldId = inMetafieldId;
    _value = inValue;
  }

  public MetafieldId getMetafieldId() {
    return _metafieldId;
  }

  public Object getValue() {
    return _value;
  }
}
