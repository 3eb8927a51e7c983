package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/** Stand-in for the host framework: fields with their labels, one per row. */
public class MultipleFieldLayoutPanel extends AbstractLayoutPanel {
    public MultipleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void addFieldAndLabel(MetafieldId inField) {
        addField(inField, true);
    }
}
