package com.talbero.framework.presentation.ui;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.metafields.FieldUsage;
import com.talbero.framework.presentation.ui.event.listener.AbstractCarinaFormValueListener;
import com.talbero.framework.presentation.ui.event.listener.ICarinaEventListener;

/** Stand-in for the host framework: a form widget of a field, whatever the client. */
public interface ICarinaWidget {
    MetafieldId getMetafieldId();

    FieldUsage getFieldUsage();

    Object getValue();

    /** The value as the user sees it. */
    String getUiValue();

    void setValue(Object inValue);

    /** Sets the value; with inFireEvent the form value listeners are told. */
    void setValue(Object inValue, boolean inFireEvent);

    boolean isEnabled();

    void setEnabled(boolean inEnabled);

    boolean isVisible();

    void setVisible(boolean inVisible);

    boolean isRequired();

    void setRequired(boolean inRequired);

    void setWidgetLabelText(String inText);

    void setWidgetShortLabelText(String inText);

    void addFormValueListener(AbstractCarinaFormValueListener inListener);

    void addEventListener(ICarinaEventListener inListener);

    /** Fires the named event ("onChange" tells the form value listeners). */
    void fireEvent(String inEventName);
}
