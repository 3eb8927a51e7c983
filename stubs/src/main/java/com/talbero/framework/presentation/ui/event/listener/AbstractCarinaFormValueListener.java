package com.talbero.framework.presentation.ui.event.listener;

import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;

/** Stand-in for the host framework: listener of a form widget's value changes; the work is safeValueChanged. */
public abstract class AbstractCarinaFormValueListener {
    public void valueChanged(CarinaFormValueEvent inEvent) {
        safeValueChanged(inEvent);
    }

    protected abstract void safeValueChanged(CarinaFormValueEvent inEvent);
}
