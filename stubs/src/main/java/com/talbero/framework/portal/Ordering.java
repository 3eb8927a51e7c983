package com.talbero.framework.portal;

import com.talbero.framework.metafields.MetafieldId;

import java.io.Serializable;

/** Stand-in for the host framework: sort a query's results by a field, ascending or descending. */
public class Ordering implements Serializable {

  private final MetafieldId _fieldId;
  private final boolean _ascending;

  private Ordering(MetafieldId inFieldId, boolean inAscending) {
    _fieldId = inFieldId;
    _ascending = inAscending;
  }

  public static Ordering asc(MetafieldId inFieldId) {
    return new Ordering(inFieldId, true);
  }

  public static Ordering desc(MetafieldId inFieldId) {
    return new Ordering(inFieldId, false);
  }

  public MetafieldId getFieldId() {
    return _fieldId;
  }

  public boolean isAscending() {
    return _ascending;
  }

  public String toString() {
    return _fieldId + (_ascending ? " asc" : " desc");
  }
}
