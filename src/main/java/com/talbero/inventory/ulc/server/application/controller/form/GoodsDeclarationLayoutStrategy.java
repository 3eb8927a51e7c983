/*
 * Arranges the goods declaration form widgets into two areas. The top is a two-column details
 * panel, and the bottom is a tab pane holding the documents table on a single tab. Both panels
 * receive the same ordered widget map and pick their widgets from it by field key.
 * NullSafeLayoutStrategy invokes safeLayout, and the finished layout is returned as one ULC
 * component.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.SingleFieldLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TabPanel;
import com.talbero.framework.ulc.server.application.view.panel.TopBottomLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class GoodsDeclarationLayoutStrategy extends NullSafeLayoutStrategy {
     protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
        TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
        panel.setTopPanel(createDetailsPane(inOrderedFormWidgets));
        panel.setBottomPanel(createLowerPane(inOrderedFormWidgets));
        return panel.getComponent();
    }

    private AbstractLayoutPanel createDetailsPane(Map inWidgets) {
        // Sequence and quantity type go to the left column and description to the right, in the
        // order added. The map must contain widgets keyed by these three fields.
        TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
        panel.addLeftFieldAndLabel(InventoryField.GDSDECL_SEQ);
        panel.addRightFieldAndLabel(InventoryField.GDSDECL_DESCRIPTION);
        panel.addLeftFieldAndLabel(InventoryField.GDSDECL_QUANTITY_TYPE);
        return panel;
    }

    private AbstractLayoutPanel createLowerPane(Map inWidgets) {
        TabLayoutPanel tabPane = new TabLayoutPanel();

        // The documents table is keyed by the GDSDOC_TABLE_KEY metafield rather than an
        // InventoryField. It is shown without a label as the only content of the unit documents
        // tab.
        SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
        panel.setFieldWithoutLabel(InventoryBizMetafield.GDSDOC_TABLE_KEY);
        tabPane.addTab(new TabPanel(InventoryPropertyKeys.UNIT_DOCUMENTS, panel));
        return tabPane;
    }
}
