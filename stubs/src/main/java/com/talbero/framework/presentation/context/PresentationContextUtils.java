package com.talbero.framework.presentation.context;

/** Stand-in for the host framework: TODO. */
public class PresentationContextUtils {
}
