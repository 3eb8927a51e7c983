package com.ulcjava.base.application;

/** Stand-in for ULC: a multi-line text field keeping its text. */
public class ULCTextArea extends ULCTextField {
    public ULCTextArea(int inRows, int inColumns) {
        super(inColumns);
    }
}
