package com.talbero.framework.presentation.variforms.util;

/** Stand-in for the host framework: TODO. */
public class VariformUtils {
}
