package com.talbero.framework.ulc.server.extension;

import com.ulcjava.base.application.ULCButton;

/** Stand-in for the host framework: the desktop client's button (a ULC button). */
public class ULCCarinaButton extends ULCButton {
    public ULCCarinaButton() {
    }

    public ULCCarinaButton(String inText) {
        super(inText);
    }
}
