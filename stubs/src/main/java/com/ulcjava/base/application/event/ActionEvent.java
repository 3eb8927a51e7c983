package com.ulcjava.base.application.event;

import java.util.EventObject;

/** Stand-in for ULC: the event a button or menu item passes to its action listeners. */
public class ActionEvent extends EventObject {
    private final String _actionCommand;

    public ActionEvent(Object inSource, String inActionCommand) {
        super(inSource);
        _actionCommand = inActionCommand;
    }

    public String getActionCommand() {
        return _actionCommand;
    }
}
