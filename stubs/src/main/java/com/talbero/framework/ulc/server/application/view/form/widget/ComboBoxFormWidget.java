package com.talbero.framework.ulc.server.application.view.form.widget;

import com.talbero.framework.presentation.metafields.FieldUsage;

/** Stand-in for the host framework: a drop-down list-of-values widget. */
public class ComboBoxFormWidget extends AbstractLovFormWidget {
    public ComboBoxFormWidget(FieldUsage inFieldUsage) {
        super(inFieldUsage);
    }

    /** Reloads the entries from the list of values (fetched on each getLov() here). */
    public void resetModel() {
    }
}
