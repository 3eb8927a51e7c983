/*
 * Builds the import delivery order form as a top panel of order fields above a tabbed panel
 * holding the unit table. The fixed order fields are placed first, in a set order of left and
 * right calls. Twelve flex fields follow, and only those with a widget in the form widget map are
 * added. They alternate columns through a left/right flag that each call returns for the next. The
 * bottom tab shows the unit table field without a label.
 */
package com.talbero.inventory.ulc.server.application.view.form;

import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.form.widget.IFormWidget;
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

public class ImportDeliveryOrderLayoutStrategy extends NullSafeLayoutStrategy {
	/**
	 * Creates two panels, top and bottom: the order fields on top and a tab holding the unit table below.
	 */
	protected ULCComponent safeLayout(Map inOrderedFormWidgets) {
		TopBottomLayoutPanel panel = new TopBottomLayoutPanel();
		panel.setTopPanel(createTopPanel(inOrderedFormWidgets));
		panel.setBottomPanel(createTabPanel(inOrderedFormWidgets));
		return panel.getComponent();
	}

	private AbstractLayoutPanel createTopPanel(Map inWidgets) {
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(inWidgets);
		panel.addLeftFieldAndLabel(InventoryField.IDO_ID);
		panel.addRightFieldAndLabel(InventoryField.IDO_LINE);
		panel.addLeftFieldAndLabel(InventoryField.IDO_ISSUE_DATE);
		panel.addRightFieldAndLabel(InventoryField.IDO_EXPIRY_DATE);
		panel.addLeftFieldAndLabel(InventoryField.IDO_IB_CV);
		panel.addRightFieldAndLabel(InventoryField.IDO_OB_CARRIER_OPERATOR);
		panel.addLeftFieldAndLabel(InventoryField.IDO_RETURN_TO_LOCATION);
		panel.addRightFieldAndLabel(InventoryBizMetafield.IDO_TOTAL_COUNT);
		panel.addLeftFieldAndLabel(InventoryBizMetafield.IDO_DISCHARGED_COUNT);
		panel.addRightFieldAndLabel(InventoryBizMetafield.IDO_DELIVERED_COUNT);
		panel.addLeftFieldAndLabel(InventoryField.IDO_IS_DOC_PROVIDED);
		panel.addRightFieldAndLabel(InventoryField.IDO_DOC_PROVIDED_DATE);
		panel.addLeftFieldAndLabel(InventoryField.IDO_DOC_PROVIDED_BY);
		panel.addLeftFieldAndLabel(InventoryField.IDO_IGNORE_DAMAGES);

		// Starts false, so the first flex field that has a widget goes to the right column. For
		// example, if only FLEX_STRING02 and FLEX_DATE01 have widgets, STRING02 goes right and
		// returns true, so DATE01 goes left.
		boolean onLeft = false;

		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING01, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING02, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING03, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING04, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING05, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING06, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING07, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING08, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING09, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_STRING10, onLeft);
		onLeft = layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_DATE01, onLeft);
		// This is the last flex field, so the side it returns is not needed and is dropped.
		layoutFlexField(inWidgets, panel, InventoryField.IDO_FLEX_DATE02, onLeft);

		return panel;
	}

	/**
	 * Adds the flex field on the given side if it has a widget; returns the side for the next field.
	 */
	private boolean layoutFlexField(Map inWidgets, TwoColumnMultipleFieldLayoutPanel inPanel, MetafieldId inFieldId, boolean inIsOnLeft) {
		// Looks the field id up in the raw widget map; the cast is only used for the null check,
		// so a missing entry means the field is not on this form.
		IFormWidget widget = (IFormWidget) inWidgets.get(inFieldId);
		// A field with no widget adds nothing and passes the incoming side back unchanged, so the
		// next present field takes the slot the skipped one would have used.
		if (widget != null) {
			if (inIsOnLeft) {
				inPanel.addLeftFieldAndLabel(inFieldId);
				return false;
			} else {
				inPanel.addRightFieldAndLabel(inFieldId);
				return true;
			}
		}
		return inIsOnLeft;
	}

	private AbstractLayoutPanel createTabPanel(Map inWidgets) {
		TabLayoutPanel tabPane = new TabLayoutPanel();
		// One tab, titled by the UNIT property key, holding the unit pane.
		tabPane.addTab(new TabPanel(InventoryPropertyKeys.UNIT, createUnitPane(inWidgets)));
		return tabPane;
	}

	private AbstractLayoutPanel createUnitPane(Map inWidgets) {
		SingleFieldLayoutPanel panel = new SingleFieldLayoutPanel(inWidgets);
		// The unit table is the pane's only content and is added without a label.
		panel.setFieldWithoutLabel(InventoryBizMetafield.IDO_UNIT_TABLE_KEY);
		return panel;
	}

}
