package com.talbero.framework.ulc.server.application.view.form.widget.event;

/** Stand-in for the host framework: TODO. */
public class FormValueEvent {
}
