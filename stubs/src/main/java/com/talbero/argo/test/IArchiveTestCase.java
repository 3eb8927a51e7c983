package com.talbero.argo.test;

/** Stand-in for the host framework: marks a test that runs with the purge settings of its annotations. */
public interface IArchiveTestCase {
}
