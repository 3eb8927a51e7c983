package com.ulcjava.base.application.border;

/** Stand-in for ULC: a border keeping its title; nothing is drawn. */
public class ULCTitledBorder extends ULCAbstractBorder {
    private final String _title;

    public ULCTitledBorder(String inTitle) {
        _title = inTitle;
    }

    public String getTitle() {
        return _title;
    }
}
