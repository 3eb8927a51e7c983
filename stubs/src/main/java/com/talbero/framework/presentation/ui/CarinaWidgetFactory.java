package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.metafields.FieldUsage;

/** Stand-in for the host framework: the default widget factory of the forms (bean "carinaWidgetFactory"): a widget per field usage. */
public class CarinaWidgetFactory implements ICarinaWidgetFactory {
    public ICarinaWidget createCarinaWidget(FieldUsage inFieldUsage) {
        return new CarinaWidget(inFieldUsage);
    }
}
