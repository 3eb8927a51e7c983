package com.ulcjava.base.application;

import com.ulcjava.base.application.util.Insets;

/** Stand-in for ULC: a push button; see ULCAbstractButton. */
public class ULCButton extends ULCAbstractButton {
    private Insets _margin;

    public ULCButton() {
    }

    public ULCButton(String inText) {
        super(inText);
    }

    public void setMargin(Insets inMargin) {
        _margin = inMargin;
    }
}
