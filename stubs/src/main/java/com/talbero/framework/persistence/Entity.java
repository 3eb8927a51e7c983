package com.talbero.framework.persistence;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.ValueSource;

import java.io.Serializable;

/** Stand-in for the host framework: a persistent entity, known by its name and primary key. */
public interface Entity extends ValueSource {

  String getEntityName();

  Serializable getPrimaryKey();

  Object getFieldValue(MetafieldId inField);

  void setFieldValue(MetafieldId inField, Object inValue);
}
