package com.talbero.framework.util.internationalization;

/** Stand-in for the host framework: makes property keys from their key strings. */
public class PropertyKeyFactory {

  public static PropertyKey valueOf(String inKey) {
    return new PropertyKeyImpl(inKey);
  }
}
