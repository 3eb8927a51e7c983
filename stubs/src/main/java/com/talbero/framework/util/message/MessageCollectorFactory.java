package com.talbero.framework.util.message;

import com.talbero.framework.util.internationalization.PropertyKey;

import java.util.Collection;
import java.util.HashSet;

/** Stand-in for the host framework: makes message collectors and error overrides. */
public class MessageCollectorFactory {

  public static MessageCollector createMessageCollector() {
    return new MessageCollector();
  }

  public static MessageCollector createMessageCollector(IErrorOverrides inErrorOverrides) {
    return new MessageCollector(inErrorOverrides);
  }

  public static IErrorOverrides createErrorOverrides(final boolean inOverrideAll) {
    final Collection<PropertyKey> keys = new HashSet<PropertyKey>();
    return new IErrorOverrides() {
      public Collection<PropertyKey> getOverrideableErrorKeys() {
        return keys;
      }
    };
  }
}
