package com.talbero.argo.testharness;

/** Stand-in for the host framework. */
public abstract class BaseN4Test {
}
