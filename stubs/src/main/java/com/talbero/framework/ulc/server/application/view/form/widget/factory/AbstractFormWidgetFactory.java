package com.talbero.framework.ulc.server.application.view.form.widget.factory;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractFormWidgetFactory {
}
