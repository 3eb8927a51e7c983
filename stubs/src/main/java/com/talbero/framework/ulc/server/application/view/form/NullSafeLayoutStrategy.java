package com.talbero.framework.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

/** Stand-in for the host framework: a layout whose subclass lays out (safeLayout); by default label and widget per row. */
public class NullSafeLayoutStrategy implements ILayoutStrategy {
    public ULCComponent layout(Map<MetafieldId, IFormWidget> inOrderedFormWidgets) {
        return safeLayout(inOrderedFormWidgets);
    }

    protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        ULCBoxPane pane = new ULCBoxPane(2, 0);
        for (Object widget : inOrderedFormWidgets.values()) {
            pane.add(ULCBoxPane.BOX_LEFT_CENTER, ((IFormWidget) widget).getLabel());
            pane.add(ULCBoxPane.BOX_EXPAND_CENTER, ((IFormWidget) widget).getComponent());
        }
        return pane;
    }

    public void dispose() {
    }
}
