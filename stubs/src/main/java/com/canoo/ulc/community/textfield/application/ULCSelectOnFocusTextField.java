package com.canoo.ulc.community.textfield.application;

/** Stand-in for ULC: TODO. */
public class ULCSelectOnFocusTextField extends com.ulcjava.base.application.ULCTextField {
}
