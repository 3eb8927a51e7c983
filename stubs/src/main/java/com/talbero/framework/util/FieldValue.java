package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/** Stand-in for the host framework: a field's value with the text shown for it. */
public class FieldValue implements Serializable {

  private final MetafieldId _fieldId;
  private final Object _value;
  private final Object _displayValue;

  public FieldValue(MetafieldId inFieldId, Object inValue, Object inDisplayValue) {
    _fieldId = inFieldId;
    _value = inValue;
    _displayValue = inDisplayValue;
  }

  public MetafieldId getFieldId() {
    return _fieldId;
  }

  public Object getValue() {
    return _value;
  }

  public String toString() {
    return String.valueOf(_displayValue);
  }
}
