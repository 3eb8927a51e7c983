package com.talbero.argo.presentation.controller;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.ui.BulkUpdateFormController;
import com.talbero.framework.presentation.ui.ICarinaWidget;

/** Stand-in for the host framework: a bulk update form of the terminal (see BulkUpdateFormController). */
public class ArgoDefaultBulkUpdateFormController extends BulkUpdateFormController {
    /** The field's widget is editable whatever the bulk update state. */
    protected void permanentlyEnableField(MetafieldId inField) {
        ICarinaWidget widget = getFormWidget(inField);
        if (widget != null) {
            widget.setEnabled(true);
        }
    }
}
