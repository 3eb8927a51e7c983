package com.talbero.framework.configuration.metafield;

/** Stand-in for the host framework. */
public class VisibilityUtils {
}
