package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;

/** Stand-in for the host framework: a date and time widget. */
public class DateTimeFormWidget extends AbstractFormWidget {
    public DateTimeFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }
}
