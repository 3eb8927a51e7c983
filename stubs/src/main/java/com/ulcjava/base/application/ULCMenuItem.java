package com.ulcjava.base.application;

import com.ulcjava.base.application.util.KeyStroke;

/** Stand-in for ULC: a menu item keeping its text, accelerator and action listeners. */
public class ULCMenuItem extends ULCAbstractButton {
    private KeyStroke _accelerator;

    public ULCMenuItem() {
    }

    public ULCMenuItem(String inText) {
        super(inText);
    }

    public void setAccelerator(KeyStroke inKeyStroke) {
        _accelerator = inKeyStroke;
    }
}
