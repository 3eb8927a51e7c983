package com.talbero.framework.presentation.context;

/** Stand-in for the host framework: TODO. */
public interface IRichUiRequestContext extends com.talbero.framework.presentation.context.RequestContext {
}
