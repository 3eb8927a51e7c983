package com.talbero.argo.business;

/** Stand-in for the host framework: TestArchiveSetting. */
public class TestArchiveSetting {
}
