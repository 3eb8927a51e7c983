package com.talbero.framework.presentation;

/** Stand-in for the host framework: TODO. */
public class PresentationHelper implements com.talbero.framework.presentation.IPresentationHelper {
}
