package com.ulcjava.base.application;

import com.ulcjava.base.application.event.IWindowListener;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for ULC: a window keeping visibility, default button and listeners; nothing is shown. */
public class ULCWindow extends ULCRootPane {
    private final List<IWindowListener> _windowListeners = new ArrayList<IWindowListener>();
    private ULCButton _defaultButton;
    private boolean _disposed;

    public ULCWindow() {
        setVisible(false);
    }

    public void addWindowListener(IWindowListener inListener) {
        _windowListeners.add(inListener);
    }

    public void setDefaultButton(ULCButton inButton) {
        _defaultButton = inButton;
    }

    /**
     * Does nothing in this stub, unlike ULC, which sizes the window to its contents.
     */
    public void pack() {
    }

    public void dispose() {
        setVisible(false);
        _disposed = true;
    }

    public void setLocationRelativeTo(ULCComponent inComponent) {
    }
}
