package com.talbero.argo.test;

/** Stand-in for the host framework: a test that runs with the purge settings of its annotations, its data prepared for the purge. */
public interface IArchiveTestCase {

  void prepareForPurge();
}
