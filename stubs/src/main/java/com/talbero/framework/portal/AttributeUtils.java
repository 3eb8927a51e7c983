package com.talbero.framework.portal;

/** Stand-in for the host framework: reads the attributes a form or command is given (text or typed). */
public class AttributeUtils {

  /** A Boolean, or a text "true"/"false"; anything else gives the default. */
  public static boolean getAttributeAsBooleanOrDefault(Object inAttribute, boolean inDefault) {
    if (inAttribute instanceof Boolean) {
      return (Boolean) inAttribute;
    }
    String text = inAttribute == null ? null : inAttribute.toString().trim();
    return "true".equalsIgnoreCase(text) || !"false".equalsIgnoreCase(text) && inDefault;
  }

  public static String getAttributeAsString(Object inAttribute) {
    return inAttribute == null ? null : inAttribute.toString();
  }
}
