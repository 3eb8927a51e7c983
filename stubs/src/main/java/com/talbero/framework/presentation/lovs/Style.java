package com.talbero.framework.presentation.lovs;

/** Stand-in for the host framework: TODO. */
public class Style {
}
