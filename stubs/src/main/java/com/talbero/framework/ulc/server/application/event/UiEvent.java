package com.talbero.framework.ulc.server.application.event;

import com.talbero.framework.presentation.ui.event.CarinaUIEvent;

/** Stand-in for the host framework: an event published to the desktop client's screens. */
public class UiEvent extends CarinaUIEvent {
    public UiEvent(Object inSource) {
        super(inSource);
    }
}
