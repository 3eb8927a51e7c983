package com.ulcjava.base.application;

import com.ulcjava.base.application.util.Dimension;

/** Stand-in for ULC: an empty spacer of a given size. */
public class ULCFiller extends ULCComponent {
    public ULCFiller() {
    }

    public ULCFiller(int inWidth, int inHeight) {
        setPreferredSize(new Dimension(inWidth, inHeight));
    }
}
