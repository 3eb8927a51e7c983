package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ULC: a menu keeping its items in order. */
public class ULCMenu extends ULCMenuItem {
    private final List<ULCMenuItem> _items = new ArrayList<ULCMenuItem>();

    public ULCMenu(String inText) {
        super(inText);
    }

    public void add(ULCMenuItem inItem) {
        _items.add(inItem);
    }
}
