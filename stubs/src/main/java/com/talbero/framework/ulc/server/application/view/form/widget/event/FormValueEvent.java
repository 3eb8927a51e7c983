package com.talbero.framework.ulc.server.application.view.form.widget.event;

import com.talbero.framework.presentation.ui.event.CarinaFormValueEvent;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;

/** Stand-in for the host framework: the value of a desktop form widget changed. */
public class FormValueEvent extends CarinaFormValueEvent {
    public FormValueEvent(IFormWidget inWidget, Object inOldValue) {
        super(inWidget, inOldValue);
    }

    public IFormWidget getFormWidgetSource() {
        return (IFormWidget) getSource();
    }
}
