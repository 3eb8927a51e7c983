package com.talbero.framework.ulc.server.application.view.panel;

import com.talbero.framework.metafields.MetafieldId;

import java.util.Map;

/** Stand-in for the host framework: fields with their labels in two columns. */
public class TwoColumnMultipleFieldLayoutPanel extends MultipleFieldLayoutPanel {
    public TwoColumnMultipleFieldLayoutPanel(Map inWidgets) {
        super(inWidgets);
    }

    public void addLeftFieldAndLabel(MetafieldId inField) {
        addField(inField, true);
    }

    public void addRightFieldAndLabel(MetafieldId inField) {
        addField(inField, true);
    }

    public void addSpanBothColumnsFieldAndLabel(MetafieldId inField) {
        addField(inField, true);
    }
}
