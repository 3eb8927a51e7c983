package com.talbero.framework.ulc.server.application.view.form.widget.event;

/** Stand-in for the host framework: listener of a desktop form widget's value changes. */
public interface IFormValueListener {
    void valueChanged(FormValueEvent inEvent);
}
