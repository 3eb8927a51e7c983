package com.ulcjava.base.application;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ULC: a list keeping its entries and selected index; nothing is drawn. */
public class ULCList extends ULCComponent {
    private final List<Object> _entries = new ArrayList<Object>();
    private int _selectedIndex = -1;
    private final IListModel _model = new IListModel() {
        public int getSize() {
            return _entries.size();
        }

        public Object getElementAt(int inIndex) {
            return _entries.get(inIndex);
        }
    };

    public IListModel getModel() {
        return _model;
    }

    public void addEntry(Object inEntry) {
        _entries.add(inEntry);
    }

    public int getSelectedIndex() {
        return _selectedIndex;
    }

    public void setSelectedIndex(int inIndex) {
        _selectedIndex = inIndex;
    }

    public Object getSelectedValue() {
        return _selectedIndex < 0 || _selectedIndex >= _entries.size() ? null : _entries.get(_selectedIndex);
    }

    public void clearSelection() {
        _selectedIndex = -1;
    }
}
