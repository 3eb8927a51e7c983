package com.ulcjava.base.application;

/** Stand-in for ULC: the entries of a list. */
public interface IListModel {
    int getSize();

    Object getElementAt(int inIndex);
}
