package com.talbero.framework.util.unit;

/** Stand-in for the host framework. */
public class UnitUtils {
}
