package com.ulcjava.base.application;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for ULC: a pane keeping one child per border position; nothing is drawn. */
public class ULCBorderLayoutPane extends ULCContainer {
    public static final String NORTH = "North";
    public static final String SOUTH = "South";
    public static final String EAST = "East";
    public static final String WEST = "West";
    public static final String CENTER = "Center";

    private final Map<String, ULCComponent> _byPosition = new HashMap<String, ULCComponent>();

    public ULCBorderLayoutPane() {
    }

    /**
     * Gaps are ignored in this stub, unlike ULC, which spaces children by them.
     */
    public ULCBorderLayoutPane(int inHGap, int inVGap) {
    }

    public void add(ULCComponent inComponent, String inPosition) {
        ULCComponent old = _byPosition.put(inPosition, inComponent);
        if (old != null) {
            remove(old);
        }
        add(inComponent);
    }
}
