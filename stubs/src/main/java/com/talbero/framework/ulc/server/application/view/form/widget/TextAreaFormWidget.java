package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCTextArea;

/** Stand-in for the host framework: a multi-line text widget. */
public class TextAreaFormWidget extends TextFieldFormWidget {
    public TextAreaFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    protected ULCComponent createComponent() {
        return new ULCTextArea(5, 40);
    }
}
