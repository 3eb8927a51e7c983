package com.talbero.framework.ulc.server.application.view.panel;

import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: a panel whose component the subclass makes (field _component). */
public abstract class AbstractPanel implements IPanel {
    protected ULCComponent _component;

    public ULCComponent getComponent() {
        return _component;
    }

    public void dispose() {
    }
}
