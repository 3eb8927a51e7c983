package com.talbero.framework.ulc.server.application.controller.listener;

/** Stand-in for the host framework: the carina form value listener (declared; its members are still to be written). */
public abstract class AbstractCarinaFormValueListener implements com.talbero.framework.ulc.server.application.view.form.widget.event.IFormValueListener {
}
