package com.talbero.framework.util;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;

import java.io.Serializable;

/** Stand-in for the host framework: field values of one entity, keyed by metafield id. */
public interface ValueHolder extends ValueSource {

  Serializable getEntityPrimaryKey();

  MetafieldId getPrimaryKeyField();

  Object getFieldValue(MetafieldId inField);

  MetafieldIdList getFields();

  boolean isFieldPresent(MetafieldId inField);

  /** The value of the field at that position of getFields(). */
  default Object getFieldValue(int inIndex) {
    return getFieldValue(getFields().get(inIndex));
  }
}
