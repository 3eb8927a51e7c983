package com.ulcjava.base.application.util;

/** Stand-in for ULC: an RGB colour value. */
public class Color {
    public static final Color red = new Color(255, 0, 0);

    private final int _red;
    private final int _green;
    private final int _blue;

    public Color(int inRed, int inGreen, int inBlue) {
        _red = inRed;
        _green = inGreen;
        _blue = inBlue;
    }

    public int getRed() {
        return _red;
    }

    public int getGreen() {
        return _green;
    }

    public int getBlue() {
        return _blue;
    }
}
