package com.talbero.framework.presentation.ui.event;

import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;

/** Stand-in for the host framework: publishes screen events to the listeners of a client. */
public interface ICarinaUIEventManager {
    void publishEvent(ICarinaUIEvent inEvent);

    void addListener(ICarinaUIEventListener inListener);

    void removeListener(ICarinaUIEventListener inListener);
}
