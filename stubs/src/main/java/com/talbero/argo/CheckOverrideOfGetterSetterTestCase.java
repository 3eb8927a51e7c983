package com.talbero.argo;

import com.talbero.framework.test.BaseTestCase;

/** Stand-in for the host framework: base of a test that checks the module's entity classes. */
public abstract class CheckOverrideOfGetterSetterTestCase extends BaseTestCase {

    public CheckOverrideOfGetterSetterTestCase(String inName) {
        super(inName);
    }
}
