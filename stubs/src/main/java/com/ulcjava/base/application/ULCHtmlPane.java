package com.ulcjava.base.application;

/** Stand-in for ULC: an html pane keeping its text; nothing is rendered. */
public class ULCHtmlPane extends ULCComponent {
    private String _text;

    public String getText() {
        return _text;
    }

    public void setText(String inText) {
        _text = inText;
    }
}
