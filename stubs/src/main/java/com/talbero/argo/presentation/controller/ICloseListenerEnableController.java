package com.talbero.argo.presentation.controller;

import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;

import java.util.Map;

/** Stand-in for the host framework: a command that can close the window it was launched from (its "closeListener"). */
public interface ICloseListenerEnableController {
    /** Tells the close listener among the attributes, if any. */
    default void close(Map<String, Object> inAttributes) {
        Object listener = inAttributes == null ? null : inAttributes.get("closeListener");
        if (listener instanceof ICarinaEventListener) {
            ((ICarinaEventListener) listener).actionPerformed(null);
        }
    }
}
