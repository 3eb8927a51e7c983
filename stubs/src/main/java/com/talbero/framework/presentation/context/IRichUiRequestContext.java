package com.talbero.framework.presentation.context;

import com.talbero.framework.ulc.server.application.event.UiEventManager;

/** Stand-in for the host framework: a request context of a rich (desktop) client, with its event manager. */
public interface IRichUiRequestContext extends RequestContext {
    UiEventManager getUiEventManager();
}
