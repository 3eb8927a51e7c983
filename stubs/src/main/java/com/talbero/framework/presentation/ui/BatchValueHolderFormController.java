package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: a form editing one row of a table of values (not an entity). */
public class BatchValueHolderFormController extends FormController {
    public void enableWidgets(boolean inEnable) {
        for (ICarinaWidget widget : getFormWidgets()) {
            widget.setEnabled(inEnable);
        }
    }
}
