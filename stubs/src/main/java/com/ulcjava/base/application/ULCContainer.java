package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ULC: a component holding its children in order; nothing is drawn. */
public class ULCContainer extends ULCComponent {
    private final List<ULCComponent> _children = new ArrayList<ULCComponent>();

    public void add(ULCComponent inComponent) {
        _children.add(inComponent);
    }

    public void remove(ULCComponent inComponent) {
        _children.remove(inComponent);
    }

    public void removeAll() {
        _children.clear();
    }

    public ULCComponent[] getComponents() {
        return _children.toArray(new ULCComponent[_children.size()]);
    }
}
