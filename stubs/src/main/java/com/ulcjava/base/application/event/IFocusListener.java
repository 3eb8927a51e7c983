package com.ulcjava.base.application.event;

/** Stand-in for ULC: listener of focus changes. */
public interface IFocusListener {
    void focusGained(FocusEvent inEvent);

    void focusLost(FocusEvent inEvent);
}
