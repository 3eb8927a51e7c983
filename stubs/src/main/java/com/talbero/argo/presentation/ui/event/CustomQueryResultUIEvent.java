package com.talbero.argo.presentation.ui.event;

import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

/** Stand-in for the host framework: tells the tables filled by custom models to reload. */
public class CustomQueryResultUIEvent extends CarinaUIEvent {
    public CustomQueryResultUIEvent(Object inSource) {
        super(inSource);
    }

    public static void sendEvent(Object inSource) {
        FrameworkPresentationUtils.getCarinaUIEventManager().publishEvent(new CustomQueryResultUIEvent(inSource));
    }
}
