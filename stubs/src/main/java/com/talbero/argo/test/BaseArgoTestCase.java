package com.talbero.argo.test;

import com.talbero.framework.test.BaseTestCase;

/** Stand-in for the host framework: base of the argo tests. */
public class BaseArgoTestCase extends BaseTestCase {

    public BaseArgoTestCase(String inName) {
        super(inName);
    }
}
