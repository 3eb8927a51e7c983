package com.talbero.framework.ulc.server.context;

/** Stand-in for the host framework: TODO. */
public class UlcRequestContext implements com.talbero.framework.presentation.context.IRichUiRequestContext {
}
