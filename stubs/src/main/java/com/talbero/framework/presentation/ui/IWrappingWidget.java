package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: a widget wrapping another one. */
public interface IWrappingWidget {
    ICarinaWidget getWrappedWidget();
}
