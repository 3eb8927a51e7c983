package com.talbero.framework.test;

import junit.framework.TestCase;

/** Stand-in for the host framework: base of the host's JUnit 3 test cases. */
public abstract class BaseTestCase extends TestCase {

  protected BaseTestCase() {
  }

  protected BaseTestCase(String inName) {
    super(inName);
  }
}
