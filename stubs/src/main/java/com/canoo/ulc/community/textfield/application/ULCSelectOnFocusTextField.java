package com.canoo.ulc.community.textfield.application;

import com.ulcjava.base.application.ULCTextField;

/** Stand-in for ULC: a text field selecting its text when focused (nothing is drawn). */
public class ULCSelectOnFocusTextField extends ULCTextField {
    public ULCSelectOnFocusTextField(int inColumns) {
        super(inColumns);
    }
}
