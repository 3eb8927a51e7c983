package com.talbero.framework.ulc.server.application.controller;

import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

/** Stand-in for the host framework: base of the desktop entity commands. */
public abstract class AbstractEntityCommand implements IUiEntityCommand {
    public RequestContext getRequestContext() {
        return UlcRequestContextFactory.currentUlcRequestContext();
    }

    protected UserContext getUserContext() {
        return getRequestContext().getUserContext();
    }
}
