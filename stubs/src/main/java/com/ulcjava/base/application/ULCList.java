package com.ulcjava.base.application;

import com.ulcjava.base.application.event.IListSelectionListener;
import com.ulcjava.base.application.event.ListSelectionEvent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ULC: a list keeping its entries and selected index, telling its selection listeners when the selection changes; nothing is drawn. */
public class ULCList extends ULCComponent {
    private final List<Object> _entries = new ArrayList<Object>();
    private int _selectedIndex = -1;
    private final List<IListSelectionListener> _selectionListeners = new ArrayList<IListSelectionListener>();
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
        if (inIndex != _selectedIndex) {
            _selectedIndex = inIndex;
            for (IListSelectionListener listener : new ArrayList<IListSelectionListener>(_selectionListeners)) {
                listener.valueChanged(new ListSelectionEvent(this));
            }
        }
    }

    public void addListSelectionListener(IListSelectionListener inListener) {
        _selectionListeners.add(inListener);
    }

    public Object getSelectedValue() {
        return _selectedIndex < 0 || _selectedIndex >= _entries.size() ? null : _entries.get(_selectedIndex);
    }

    public void clearSelection() {
        setSelectedIndex(-1);
    }
}
