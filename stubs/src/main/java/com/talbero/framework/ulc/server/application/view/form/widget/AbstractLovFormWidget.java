package com.talbero.framework.ulc.server.application.view.form.widget;

/** Stand-in for the host framework: TODO. */
public abstract class AbstractLovFormWidget extends com.talbero.framework.ulc.server.application.view.form.widget.AbstractFormWidget {
}
