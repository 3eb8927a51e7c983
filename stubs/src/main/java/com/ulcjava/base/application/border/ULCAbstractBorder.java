package com.ulcjava.base.application.border;

/** Stand-in for ULC: base of the borders a component keeps; nothing is drawn. */
public abstract class ULCAbstractBorder {
}
