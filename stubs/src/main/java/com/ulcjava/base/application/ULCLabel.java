package com.ulcjava.base.application;

import com.ulcjava.base.application.util.ULCIcon;

/** Stand-in for ULC: a label keeping its text and icon; nothing is drawn. */
public class ULCLabel extends ULCComponent {
    private String _text;
    private ULCIcon _icon;
    private int _horizontalAlignment;
    private int _horizontalTextPosition;

    public ULCLabel() {
    }

    public ULCLabel(String inText) {
        _text = inText;
    }

    public ULCLabel(String inText, int inHorizontalAlignment) {
        _text = inText;
        _horizontalAlignment = inHorizontalAlignment;
    }

    public ULCLabel(ULCIcon inIcon) {
        _icon = inIcon;
    }

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }

    public ULCIcon getIcon() {
        return _icon;
    }

    public void setIcon(ULCIcon inIcon) {
        _icon = inIcon;
    }

    public void setHorizontalAlignment(int inAlignment) {
        _horizontalAlignment = inAlignment;
    }

    public void setHorizontalTextPosition(int inPosition) {
        _horizontalTextPosition = inPosition;
    }
}
