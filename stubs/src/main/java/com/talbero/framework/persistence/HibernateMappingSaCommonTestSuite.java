package com.talbero.framework.persistence;

/** Stand-in for the host framework. */
public abstract class HibernateMappingSaCommonTestSuite {
}
