package com.talbero.framework.web.context;

/** Stand-in for the host framework: TODO. */
public class WacSaTestSuite {
}
