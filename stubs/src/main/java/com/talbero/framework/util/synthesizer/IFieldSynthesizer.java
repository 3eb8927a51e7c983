package com.talbero.framework.util.synthesizer;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.metafields.ValueSource;

/** Stand-in for the host framework: computes the value of a synthetic field from the values of an entity or value object. */
public interface IFieldSynthesizer {

  Object synthesizeFieldValue(MetafieldId inField, MetafieldIdList inDependentFields, ValueSource inValues);
}
