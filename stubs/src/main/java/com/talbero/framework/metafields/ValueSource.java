package com.talbero.framework.metafields;

/** Stand-in for the host framework: anything that gives field values by metafield id (entities, value objects). */
public interface ValueSource {

  Object getFieldValue(MetafieldId inField);
}
