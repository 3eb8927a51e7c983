package com.talbero.framework.web.context;

import junit.framework.TestCase;

/** Stand-in for the host framework: the base of stand-alone tests of web (mobile) programs. */
public class WacSaTestSuite extends TestCase {
}
