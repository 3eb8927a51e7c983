package com.talbero.framework.web.context;

/** Stand-in for the host framework: TODO. */
public class StandAloneTestWebRequestContext extends com.talbero.framework.web.context.WebRequestContext {
}
