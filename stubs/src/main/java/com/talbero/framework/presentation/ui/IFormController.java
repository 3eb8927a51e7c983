package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: the controller of a form. */
public interface IFormController {
    IFormUiProcessor getFormUiProcessor();

    String getEntityName();

    Object getAttribute(String inName);

    Object getParentWindow();
}
