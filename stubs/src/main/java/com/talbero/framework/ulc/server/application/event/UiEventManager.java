package com.talbero.framework.ulc.server.application.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: hands each published desktop event to every listener added. */
public class UiEventManager {
    private final List<IUiListener> _listeners = new ArrayList<IUiListener>();

    public void publishEvent(UiEvent inEvent) {
        for (IUiListener listener : new ArrayList<IUiListener>(_listeners)) {
            listener.onUiEvent(inEvent);
        }
    }

    public void addListener(IUiListener inListener) {
        _listeners.add(inListener);
    }

    public void removeListener(IUiListener inListener) {
        _listeners.remove(inListener);
    }
}
