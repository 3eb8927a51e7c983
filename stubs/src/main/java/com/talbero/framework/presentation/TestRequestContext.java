package com.talbero.framework.presentation;

import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;

/** Stand-in for the host framework: the request context the module's test suites build and set. */
public class TestRequestContext extends StandAloneTestPresentationRequestContext {
}
