package com.ulcjava.base.application.util;

/** Stand-in for ULC: a font name, style and size. */
public class Font {
    public static final int PLAIN = 0;

    private final String _name;
    private final int _style;
    private final int _size;

    public Font(String inName, int inStyle, int inSize) {
        _name = inName;
        _style = inStyle;
        _size = inSize;
    }
}
