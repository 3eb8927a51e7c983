package com.ulcjava.base.application.event;

import java.util.EventObject;

/** Stand-in for ULC: a focus change of a component. */
public class FocusEvent extends EventObject {
    public FocusEvent(Object inSource) {
        super(inSource);
    }
}
