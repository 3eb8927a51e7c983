package com.talbero.extension.type;

/** Stand-in for the host framework: makes extension type ids from their strings. */
public class ExtensionTypeIdFactory {

  public static IExtensionTypeId valueOf(final String inTypeId) {
    return new IExtensionTypeId() {
      public String getTypeId() {
        return inTypeId;
      }
    };
  }
}
