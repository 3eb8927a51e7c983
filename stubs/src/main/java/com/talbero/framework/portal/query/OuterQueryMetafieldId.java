package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: in a subquery, a field of the outer query's current entity. */
public class OuterQueryMetafieldId extends MetafieldId {

  final MetafieldId _outerField;

  private OuterQueryMetafieldId(MetafieldId inOuterField) {
    super("outer." + inOuterField.getFieldId());
    _outerField = inOuterField;
  }

  public static OuterQueryMetafieldId valueOf(MetafieldId inOuterField) {
    return new OuterQueryMetafieldId(inOuterField);
  }
}
