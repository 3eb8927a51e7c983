package com.talbero.framework.presentation.context;

/** Stand-in for the host framework: TODO. */
public class StandAloneTestPresentationRequestContext implements com.talbero.framework.presentation.context.RequestContext {
}
