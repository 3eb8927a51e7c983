package com.talbero.framework.presentation;

/** Stand-in for the host framework: TODO. */
public class TestRequestContext implements com.talbero.framework.presentation.context.RequestContext {
}
