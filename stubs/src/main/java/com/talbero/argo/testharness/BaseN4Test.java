package com.talbero.argo.testharness;

import com.talbero.argo.test.BaseArgoTestCase;

/** Stand-in for the host framework: base of the test-harness tests. */
public abstract class BaseN4Test extends BaseArgoTestCase {

    public BaseN4Test(String inName) {
        super(inName);
    }
}
