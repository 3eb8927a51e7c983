package com.talbero.framework.query;

/** Stand-in for the host framework. */
public class UniversalQueryTestUtils {
}
