package com.ulcjava.base.application.event;

/** Stand-in for ULC: listener of window closing. */
public interface IWindowListener {
    void windowClosing(WindowEvent inEvent);
}
