package com.talbero.framework.metafields;

/** Stand-in for the host framework: makes metafield ids from property paths. */
public class MetafieldIdFactory {

  public static MetafieldId valueOf(String inId) {
    return new MetafieldId(inId);
  }

  /** The path of the qualifying field followed by the path of the qualified one. */
  public static MetafieldId getCompoundMetafieldId(MetafieldId inQualifying, MetafieldId inQualified) {
    return valueOf(inQualifying.getFieldId() + "." + inQualified.getFieldId());
  }
}
