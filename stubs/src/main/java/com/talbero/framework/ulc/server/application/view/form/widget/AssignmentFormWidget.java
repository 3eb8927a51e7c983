package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;

/** Stand-in for the host framework: a widget assigning several list-of-values entries. */
public class AssignmentFormWidget extends AbstractLovFormWidget {
    public AssignmentFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }
}
