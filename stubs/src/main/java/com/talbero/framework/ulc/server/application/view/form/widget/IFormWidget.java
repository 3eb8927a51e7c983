package com.talbero.framework.ulc.server.application.view.form.widget;

/** Stand-in for the host framework: TODO. */
public interface IFormWidget extends com.talbero.framework.presentation.ui.ICarinaWidget {
}
