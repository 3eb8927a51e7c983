package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.factory.AbstractFormWidgetFactory;
import com.talbero.framework.util.ValueHolder;

/** Stand-in for the host framework: the widgets of a desktop form by field, and their values. */
public interface IMetafieldForm {
    IFormWidget getFormWidget(MetafieldId inField);

    IFormWidget[] getFormWidgets();

    ValueHolder getValues();

    void addFormWidgetFactory(AbstractFormWidgetFactory inFactory);

    ILayoutStrategy getLayout();
}
