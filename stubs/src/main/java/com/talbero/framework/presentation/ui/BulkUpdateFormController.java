package com.talbero.framework.presentation.ui;

/** Stand-in for the host framework: a form that updates all the selected entities at once. */
public class BulkUpdateFormController extends FormController {
    public boolean isBulkUpdate() {
        Object[] keys = getPrimaryKeys();
        return keys != null && keys.length > 1;
    }
}
