package com.talbero.framework.ulc.server.application.ui;

import com.talbero.framework.presentation.ui.IFormController;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

/**
 * Stand-in for the host framework: the desktop form of a form controller: composing it runs
 * doPreCompose, then it holds the form's component (nothing is drawn).
 */
public class UlcForm {
    private final ULCBoxPane _component = new ULCBoxPane(false);
    private IFormController _formController;

    /** Called by the host when the form opens. */
    public void compose(IFormController inFormController) {
        _formController = inFormController;
        doPreCompose();
    }

    public void doPreCompose() {
    }

    public IFormController getFormController() {
        return _formController;
    }

    public ULCComponent getComponent() {
        return _component;
    }
}
