package com.talbero.framework.presentation;

/** Stand-in for the host framework: the set of items selected in a view. */
public interface ISelectionModel<T> {
    boolean add(T inSelected);

    boolean remove(T inRemoved);
}
