package com.talbero.framework.presentation;

/** Stand-in for the host framework: TODO. */
public interface ISelectionModel<T> {
}
