package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.border.ULCTitledBorder;

import java.util.Map;

/**
 * Stand-in for the host framework: a panel laying out widgets taken by field from a map, in a box
 * pane (its component); a title becomes a titled border.
 */
public abstract class AbstractLayoutPanel implements ILayoutPanel {
    private final Map _widgets;
    private final ULCBoxPane _pane = new ULCBoxPane(true);

    protected AbstractLayoutPanel(Map inWidgets) {
        _widgets = inWidgets;
    }

    public ULCComponent getComponent() {
        return _pane;
    }

    protected ULCBoxPane getPane() {
        return _pane;
    }

    /** Adds the widget of the field (label first when asked); a field without widget is skipped. */
    protected void addField(MetafieldId inField, boolean inWithLabel) {
        Object widget = _widgets == null ? null : _widgets.get(inField);
        if (widget instanceof IFormWidget) {
            if (inWithLabel) {
                _pane.add(ULCBoxPane.BOX_LEFT_CENTER, ((IFormWidget) widget).getLabel());
            }
            _pane.add(ULCBoxPane.BOX_EXPAND_CENTER, ((IFormWidget) widget).getComponent());
        }
    }

    public void setTitle(PropertyKey inTitle) {
        _pane.setBorder(new ULCTitledBorder(inTitle == null ? null : FrameworkPresentationUtils.getTranslation(inTitle)));
    }
}
