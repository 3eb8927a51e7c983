package com.talbero.framework.persistence;

import com.talbero.framework.test.BaseTestCase;

/** Stand-in for the host framework: base of the modules' persistence mapping test suites (JUnit 3). */
public abstract class HibernateMappingSaCommonTestSuite extends BaseTestCase {

  protected HibernateMappingSaCommonTestSuite(String inName) {
    super(inName);
  }
}
