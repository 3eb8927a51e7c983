package com.talbero.framework.presentation.util;

/** Stand-in for the host framework: whether a form field can be edited. */
public enum DisplayMode {
    EDITABLE, VIEW_ONLY
}
