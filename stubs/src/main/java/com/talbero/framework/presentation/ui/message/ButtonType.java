package com.talbero.framework.presentation.ui.message;

/** Stand-in for the host framework: a button of an option dialog (the user's answer). */
public enum ButtonType {
    YES, NO, OK, CANCEL
}
