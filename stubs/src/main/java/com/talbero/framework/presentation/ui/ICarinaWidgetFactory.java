package com.talbero.framework.presentation.ui;

import com.talbero.framework.presentation.metafields.FieldUsage;

/** Stand-in for the host framework: makes the widget of a field usage (null: not this factory's field). */
public interface ICarinaWidgetFactory {
    ICarinaWidget createCarinaWidget(FieldUsage inFieldUsage);
}
