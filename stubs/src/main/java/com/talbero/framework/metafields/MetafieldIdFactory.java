package com.talbero.framework.metafields;

import com.talbero.framework.metafields.entity.EntityId;

/** Stand-in for the host framework: makes metafield ids from property paths. */
public class MetafieldIdFactory {

  public static MetafieldId valueOf(String inId) {
    return new MetafieldId(inId);
  }

  /** A field read through an entity of a query's join; the stand-in reads paths directly, so it is the field itself. */
  public static MetafieldId getEntityAwareMetafieldId(EntityId inEntityId, MetafieldId inField) {
    return inField;
  }

  /** The path of the qualifying field followed by the path of the qualified one. */
  public static MetafieldId getCompoundMetafieldId(MetafieldId inQualifying, MetafieldId inQualified) {
    return valueOf(inQualifying.getFieldId() + "." + inQualified.getFieldId());
  }
}
