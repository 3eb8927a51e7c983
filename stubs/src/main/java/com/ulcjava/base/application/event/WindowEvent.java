package com.ulcjava.base.application.event;

import java.util.EventObject;

/** Stand-in for ULC: a window state change. */
public class WindowEvent extends EventObject {
    public WindowEvent(Object inSource) {
        super(inSource);
    }
}
