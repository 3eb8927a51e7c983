package com.talbero.argo.util.mock;

/** Stand-in for the host framework. */
public class ArgoMockTestUtils {
}
