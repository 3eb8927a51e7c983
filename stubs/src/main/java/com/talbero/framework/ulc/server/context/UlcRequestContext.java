package com.talbero.framework.ulc.server.context;

import com.talbero.framework.presentation.context.StandAloneTestPresentationRequestContext;

/** Stand-in for the host framework: the request context of the desktop client (see the stand-alone one). */
public class UlcRequestContext extends StandAloneTestPresentationRequestContext {
}
