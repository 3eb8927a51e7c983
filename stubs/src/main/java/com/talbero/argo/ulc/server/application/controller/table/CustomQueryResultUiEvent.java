package com.talbero.argo.ulc.server.application.controller.table;

import com.talbero.framework.ulc.server.application.event.UiEvent;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;

/** Stand-in for the host framework: tells the desktop tables filled by custom models to reload. */
public class CustomQueryResultUiEvent extends UiEvent {
    public CustomQueryResultUiEvent(Object inSource) {
        super(inSource);
    }

    public static void sendEvent(Object inSource) {
        UlcRequestContextFactory.currentUlcRequestContext().getUiEventManager().publishEvent(new CustomQueryResultUiEvent(inSource));
    }
}
