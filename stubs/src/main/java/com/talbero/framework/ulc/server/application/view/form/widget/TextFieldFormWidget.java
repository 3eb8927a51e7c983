package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;

/** Stand-in for the host framework: a text field widget. */
public class TextFieldFormWidget extends AbstractFormWidget {
    public TextFieldFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }
}
