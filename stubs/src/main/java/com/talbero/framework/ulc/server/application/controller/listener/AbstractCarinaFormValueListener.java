package com.talbero.framework.ulc.server.application.controller.listener;

import com.talbero.framework.ulc.server.application.view.form.widget.event.FormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener;

/** Stand-in for the host framework: a form value listener whose work is safeValueChanged. */
public abstract class AbstractCarinaFormValueListener implements IFormValueListener {
    public void valueChanged(FormValueEvent inEvent) {
        safeValueChanged(inEvent);
    }

    protected abstract void safeValueChanged(FormValueEvent inEvent);
}
