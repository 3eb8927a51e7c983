package com.talbero.framework.ulc.server.application.controller.listener;

import com.ulcjava.base.application.event.IWindowListener;
import com.ulcjava.base.application.event.WindowEvent;

/** Stand-in for the host framework: a window listener whose work is safeWindowClosing. */
public abstract class AbstractCarinaWindowListener implements IWindowListener {
    public void windowClosing(WindowEvent inEvent) {
        safeWindowClosing(inEvent);
    }

    protected abstract void safeWindowClosing(WindowEvent inEvent);
}
