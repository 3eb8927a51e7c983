package com.talbero.argo.web;

import com.talbero.argo.test.BaseArgoTestCase;

/** Stand-in for the host framework: base of the mobile (JSF) web tests. */
public abstract class ArgoJSFWebTestCase extends BaseArgoTestCase {

    public ArgoJSFWebTestCase(String inName) {
        super(inName);
    }
}
