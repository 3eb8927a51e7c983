package com.talbero.framework.presentation.ui.message;

/** Stand-in for the host framework: TODO. */
public class OptionDialog {
}
