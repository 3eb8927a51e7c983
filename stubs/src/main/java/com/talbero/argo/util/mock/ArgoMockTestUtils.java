package com.talbero.argo.util.mock;

/** Stand-in for the host framework: mock set-up for tests; the stand-in ContextHelper reads the bound user context already, so there is nothing to mock. */
public class ArgoMockTestUtils {

    private ArgoMockTestUtils() {
    }

    public static void mockContextHelper() {
    }
}
