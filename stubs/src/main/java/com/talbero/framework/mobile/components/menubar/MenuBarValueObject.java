package com.talbero.framework.mobile.components.menubar;

/** Stand-in for the host framework: TODO. */
public class MenuBarValueObject {
}
