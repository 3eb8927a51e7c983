package com.ulcjava.base.application.border;

/** Stand-in for ULC: an outside and an inside border; nothing is drawn. */
public class ULCCompoundBorder extends ULCAbstractBorder {
    private final ULCAbstractBorder _outside;
    private final ULCAbstractBorder _inside;

    public ULCCompoundBorder(ULCAbstractBorder inOutside, ULCAbstractBorder inInside) {
        _outside = inOutside;
        _inside = inInside;
    }
}
