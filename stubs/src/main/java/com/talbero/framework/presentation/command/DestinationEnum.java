package com.talbero.framework.presentation.command;

/** Stand-in for the host framework: where a command opens its window. */
public enum DestinationEnum {
    DIALOG, TAB
}
