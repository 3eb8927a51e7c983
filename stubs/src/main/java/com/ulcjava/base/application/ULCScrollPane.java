package com.ulcjava.base.application;

/** Stand-in for ULC: a scroll pane holding its view component; nothing is drawn. */
public class ULCScrollPane extends ULCContainer {
    public static final int VERTICAL_SCROLLBAR_NEVER = 21;
    public static final int HORIZONTAL_SCROLLBAR_AS_NEEDED = 30;

    public ULCScrollPane(ULCComponent inView) {
        add(inView);
    }

    public ULCScrollPane(int inVerticalPolicy, int inHorizontalPolicy) {
    }
}
