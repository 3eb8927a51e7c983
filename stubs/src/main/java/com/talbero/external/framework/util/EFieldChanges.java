package com.talbero.external.framework.util;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: the field changes as customer code sees them (the framework's FieldChanges are these). */
public interface EFieldChanges {
  boolean hasFieldChange(MetafieldId inFieldId);
}
