package com.talbero.framework.mobile.components.fieldgrid;

/** Stand-in for the host framework: TODO. */
public class UIFieldGrid {
}
