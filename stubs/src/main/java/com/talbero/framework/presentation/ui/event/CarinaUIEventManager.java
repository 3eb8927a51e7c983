/*
 * Publishing walks a copy of the listener list, so a listener may add or remove listeners
 * meanwhile.
 */
package com.talbero.framework.presentation.ui.event;

import com.talbero.framework.presentation.ui.event.listener.ICarinaUIEventListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host framework: hands each published event to every listener added, in order. */
public class CarinaUIEventManager implements ICarinaUIEventManager {
    private final List<ICarinaUIEventListener> _listeners = new ArrayList<ICarinaUIEventListener>();

    public void publishEvent(ICarinaUIEvent inEvent) {
        for (ICarinaUIEventListener listener : new ArrayList<ICarinaUIEventListener>(_listeners)) {
            listener.onCarinaUIEvent(inEvent);
        }
    }

    public void addListener(ICarinaUIEventListener inListener) {
        _listeners.add(inListener);
    }

    public void removeListener(ICarinaUIEventListener inListener) {
        _listeners.remove(inListener);
    }
}
