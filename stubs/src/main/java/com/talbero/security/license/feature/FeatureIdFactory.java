package com.talbero.security.license.feature;

/** Stand-in for the host framework: TODO. */
public class FeatureIdFactory {
}
