package com.ulcjava.base.application.util;

/** Stand-in for ULC: an icon kept as its image bytes. */
public class ULCIcon {
    private final byte[] _iconData;

    public ULCIcon(byte[] inIconData) {
        _iconData = inIconData;
    }

    public byte[] getIconData() {
        return _iconData;
    }
}
