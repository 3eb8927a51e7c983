package com.talbero.argo.test;

/** Stand-in for the host framework. */
public abstract class BaseArgoTestCase {
}
