package com.ulcjava.base.application;

/** Stand-in for ULC: a popup menu keeping its items as children. */
public class ULCPopupMenu extends ULCContainer {
}
