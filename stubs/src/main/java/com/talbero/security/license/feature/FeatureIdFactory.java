package com.talbero.security.license.feature;

/** Stand-in for the host framework: makes feature ids from their strings. */
public class FeatureIdFactory {

  public static FeatureId valueOf(String inId) {
    return new FeatureId(inId);
  }
}
