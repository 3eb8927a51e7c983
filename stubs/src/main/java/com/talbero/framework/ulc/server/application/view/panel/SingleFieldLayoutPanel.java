package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/** Stand-in for the host framework: one field, with or without its label. */
public class SingleFieldLayoutPanel extends AbstractLayoutPanel {
    public SingleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void setFieldAndLabel(MetafieldId inField) {
        addField(inField, true);
    }

    public void setFieldWithoutLabel(MetafieldId inField) {
        addField(inField, false);
    }
}
