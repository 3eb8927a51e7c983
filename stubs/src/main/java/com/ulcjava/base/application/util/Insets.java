package com.ulcjava.base.application.util;

/** Stand-in for ULC: margins of a component. */
public class Insets {
    private final int _top;
    private final int _left;
    private final int _bottom;
    private final int _right;

    public Insets(int inTop, int inLeft, int inBottom, int inRight) {
        _top = inTop;
        _left = inLeft;
        _bottom = inBottom;
        _right = inRight;
    }
}
