package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;

/** Stand-in for the host framework: the controller of a form. */
public interface IFormController {
    IFormUiProcessor getFormUiProcessor();

    String getEntityName();

    Object getAttribute(String inName);

    Object getParentWindow();

    ICarinaWidget getFormWidget(MetafieldId inField);
}
