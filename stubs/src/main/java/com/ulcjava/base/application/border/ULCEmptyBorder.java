package com.ulcjava.base.application.border;

/** Stand-in for ULC: an empty border of given insets; nothing is drawn. */
public class ULCEmptyBorder extends ULCAbstractBorder {
    public ULCEmptyBorder(int inTop, int inLeft, int inBottom, int inRight) {
    }
}
