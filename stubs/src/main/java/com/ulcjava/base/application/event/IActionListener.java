package com.ulcjava.base.application.event;

/** Stand-in for ULC: listener of button and menu actions. */
public interface IActionListener {
    void actionPerformed(ActionEvent inEvent);
}
