package com.ulcjava.base.application;

/** Stand-in for ULC: a top-level pane (window content) keeping its size and children; nothing is shown. */
public class ULCRootPane extends ULCContainer {
    private int _width;
    private int _height;

    public void setSize(int inWidth, int inHeight) {
        _width = inWidth;
        _height = inHeight;
    }
}
