package com.talbero.framework.ulc.server.application.controller.listener;

import com.ulcjava.base.application.event.FocusEvent;
import com.ulcjava.base.application.event.IFocusListener;

/** Stand-in for the host framework: a focus listener whose work is safeFocusGained / safeFocusLost. */
public abstract class AbstractCarinaFocusListener implements IFocusListener {
    public void focusGained(FocusEvent inEvent) {
        safeFocusGained(inEvent);
    }

    public void focusLost(FocusEvent inEvent) {
        safeFocusLost(inEvent);
    }

    protected abstract void safeFocusGained(FocusEvent inEvent);

    protected abstract void safeFocusLost(FocusEvent inEvent);
}
