package com.talbero.framework.presentation.ui.event;

import java.util.EventObject;

/** Stand-in for the host framework: a screen event with its source. */
public class CarinaUIEvent extends EventObject implements ICarinaUIEvent {
    public CarinaUIEvent(Object inSource) {
        super(inSource);
    }
}
