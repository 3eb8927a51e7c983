package com.talbero.framework.ulc.server.application.controller.listener;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractCarinaFormValueListener implements com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener {
}
