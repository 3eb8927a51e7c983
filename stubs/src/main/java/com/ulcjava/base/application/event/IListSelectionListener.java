package com.ulcjava.base.application.event;

/** Stand-in for ULC: listener of a list's selection changes. */
public interface IListSelectionListener {
    void valueChanged(ListSelectionEvent inEvent);
}
