package com.ulcjava.base.application.event;

import java.util.EventObject;

/** Stand-in for ULC: the event a list passes to its selection listeners when its selection changes. */
public class ListSelectionEvent extends EventObject {
    public ListSelectionEvent(Object inSource) {
        super(inSource);
    }
}
