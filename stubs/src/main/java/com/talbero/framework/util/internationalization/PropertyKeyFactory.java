package com.talbero.framework.util.internationalization;

/** Stand-in for the host framework: makes property keys from their key strings. */
public class PropertyKeyFactory {

  public static PropertyKey valueOf(String inKey) {
    return new PropertyKeyImpl(inKey);
  }

  /** The key with its parameters: it renders as the key followed by them. */
  public static PropertyKey valueOf(PropertyKey inKey, final String[] inParms) {
    return new PropertyKeyImpl(inKey.getKey()) {
      public String getDefaultFormat() {
        return getKey() + " " + java.util.Arrays.toString(inParms);
      }
    };
  }
}
