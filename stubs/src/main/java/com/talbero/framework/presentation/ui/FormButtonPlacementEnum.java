package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: where a form button is placed. */
public enum FormButtonPlacementEnum {
    LEFT_PANE
}
