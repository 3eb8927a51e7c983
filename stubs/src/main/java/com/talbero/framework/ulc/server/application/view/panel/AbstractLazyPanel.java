package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: a panel that makes its component (prepareComponent) when first asked for it. */
public abstract class AbstractLazyPanel extends AbstractPanel {
    protected abstract void prepareComponent();

    public ULCComponent getComponent() {
        if (_component == null) {
            prepareComponent();
        }
        return _component;
    }
}
