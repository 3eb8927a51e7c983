package com.talbero.argo;

/** Stand-in for the host framework. */
public abstract class CheckOverrideOfGetterSetterTestCase {
}
