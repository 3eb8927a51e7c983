package com.talbero.framework.presentation.util;

/** Stand-in for the host framework: TODO. */
public class FrameworkUserActions {
}
