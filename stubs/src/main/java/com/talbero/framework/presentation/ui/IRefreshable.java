package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: a view that can reload its content. */
public interface IRefreshable {
    void refresh();
}
