package com.talbero.framework.test;

/** Stand-in for the host framework. */
public class TestUtils {
}
