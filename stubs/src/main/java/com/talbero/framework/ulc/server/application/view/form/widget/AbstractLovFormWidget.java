package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;

/** Stand-in for the host framework: a desktop widget choosing its value from a list of values. */
public abstract class AbstractLovFormWidget extends AbstractFormWidget {
    protected AbstractLovFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    public void accept(AbstractFormWidgetVisitor inVisitor) {
        inVisitor.visit(this);
    }
}
