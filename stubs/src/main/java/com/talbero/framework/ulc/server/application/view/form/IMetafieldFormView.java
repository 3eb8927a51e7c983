package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.presentation.util.UserAction;
import com.ulcjava.base.application.ULCButton;
import com.ulcjava.base.application.ULCComponent;

/** Stand-in for the host framework: a desktop form view: its form, component and buttons. */
public interface IMetafieldFormView {
    IMetafieldForm getForm();

    ULCComponent getComponent();

    ULCButton getButton(UserAction inAction);

    void addButton(UserAction inAction, ULCButton inButton, FormViewOption inOption);

    void removeButton(UserAction inAction);
}
