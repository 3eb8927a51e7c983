package com.talbero.framework.presentation.ui.event;

import com.talbero.framework.presentation.ui.ICarinaWidget;

/** Stand-in for the host framework: the value of a form widget changed. */
public class CarinaFormValueEvent extends CarinaUIEvent {
    private final Object _oldValue;

    public CarinaFormValueEvent(ICarinaWidget inWidget, Object inOldValue) {
        super(inWidget);
        _oldValue = inOldValue;
    }

    public ICarinaWidget getWidget() {
        return (ICarinaWidget) getSource();
    }

    public Object getOldValue() {
        return _oldValue;
    }

    public Object getNewValue() {
        return getWidget().getValue();
    }
}
