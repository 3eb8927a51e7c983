package com.talbero.framework.presentation.context;

import com.talbero.framework.presentation.ui.event.ICarinaUIEventManager;

/** Stand-in for the host framework: a request context of a rich (desktop) client, with its event manager. */
public interface IRichUiRequestContext extends RequestContext {
    ICarinaUIEventManager getUiEventManager();
}
