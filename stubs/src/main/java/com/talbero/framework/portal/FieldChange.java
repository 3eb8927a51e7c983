package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdFactory;

import java.io.Serializable;

/** Stand-in for the host framework: a new value for a field, with its prior value when that is known. */
public class FieldChange implements Serializable {

  private final MetafieldId _metafieldId;
  private final Object _priorValue;
  private final Object _newValue;
  private final boolean _priorValueKnown;

  public FieldChange(String inFieldId, Object inNewValue) {
    this(MetafieldIdFactory.valueOf(inFieldId), inNewValue);
  }

  public FieldChange(MetafieldId inMetafieldId, Object inNewValue) {
    _metafieldId = inMetafieldId;
    _priorValue = null;
    _newValue = inNewValue;
    _priorValueKnown = false;
  }

  public FieldChange(MetafieldId inMetafieldId, Object inPriorValue, Object inNewValue) {
    _metafieldId = inMetafieldId;
    _priorValue = inPriorValue;
    _newValue = inNewValue;
    _priorValueKnown = true;
  }

  public MetafieldId getMetafieldId() {
    return _metafieldId;
  }

  public Object getNewValue() {
    return _newValue;
  }

  public Object getPriorValue() {
    return _priorValue;
  }

  public boolean isPriorValueKnown() {
    return _priorValueKnown;
  }

  public String toString() {
    return _metafieldId + "=" + (_priorValueKnown ? _priorValue + "->" : "") + _newValue;
  }
}
