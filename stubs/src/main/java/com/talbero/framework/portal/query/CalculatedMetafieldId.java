package com.talbero.framework.portal.query;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: a value calculated from two fields. */
public class CalculatedMetafieldId extends MetafieldId {

  final MetafieldId _left;
  final MetafieldId _right;

  private CalculatedMetafieldId(MetafieldId inLeft, MetafieldId inRight) {
    super(inLeft.getFieldId() + "-" + inRight.getFieldId());
    _left = inLeft;
    _right = inRight;
  }

  /** The first field's value less the second's; null when either is null. */
  public static CalculatedMetafieldId subtract(MetafieldId inLeft, MetafieldId inRight) {
    return new CalculatedMetafieldId(inLeft, inRight);
  }
}
