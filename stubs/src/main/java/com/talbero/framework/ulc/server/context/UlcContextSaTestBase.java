package com.talbero.framework.ulc.server.context;

/** Stand-in for the host framework: TODO. */
public class UlcContextSaTestBase extends junit.framework.TestCase {
}
