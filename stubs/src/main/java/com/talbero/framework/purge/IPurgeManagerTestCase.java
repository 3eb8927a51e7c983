package com.talbero.framework.purge;

/** Stand-in for the host framework: marks a test case of a module's purge manager. */
public interface IPurgeManagerTestCase {
}
