package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/** Stand-in for the host framework: lays the widgets of a form out into one component. */
public interface ILayoutStrategy {
    ULCComponent layout(Map<MetafieldId, IFormWidget> inOrderedFormWidgets);

    void dispose();
}
