package com.canoo.ulc.community.textfield.application;

/** Stand-in for ULC: the ulcselect on focus text field (declared; its members are still to be written). */
public class ULCSelectOnFocusTextField extends com.ulcjava.base.application.ULCTextField {
}
