/*
 * Lays out a unit's storage-related form fields in up to three titled groups stacked in a border
 * layout: storage at the top, line storage in the center and power at the bottom. The line storage
 * group appears only when the BILLING_CREATE_LINE_STORAGE setting returns at least one value for
 * the current user context. Each group is a two-column panel that reads its widgets from the map
 * handed to safeLayout. That map is kept in a field so the three builder methods can reach it.
 */
package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.ulc.server.application.view.form.NullSafeLayoutStrategy;
import com.talbero.framework.ulc.server.application.view.panel.AbstractLayoutPanel;
import com.talbero.framework.ulc.server.application.view.panel.TwoColumnMultipleFieldLayoutPanel;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.ulcjava.base.application.ULCBorderLayoutPane;
import com.ulcjava.base.application.ULCComponent;

import java.util.Map;

public class UnitStorageLayoutStrategy extends NullSafeLayoutStrategy {
	/**
	 * Set at the start of each safeLayout call and read by the three pane builders, so the
	 * builders must run only after it is set.
	 */
	private Map _formWidgets;
	@Override
	protected ULCComponent safeLayout(Map inOrderedFormWidgets) { 
		_formWidgets = inOrderedFormWidgets;
		ULCBorderLayoutPane pane = new ULCBorderLayoutPane();
		pane.add(createStoragePane().getComponent(), ULCBorderLayoutPane.NORTH);
		// A null or empty settings array skips the line storage group and leaves the center of the
		// border layout empty.
		String[] settings = InventoryConfig.BILLING_CREATE_LINE_STORAGE.getSettings(FrameworkPresentationUtils.getUserContext());
		if (settings != null && settings.length > 0) {
			pane.add(createLineStoragePane().getComponent(), ULCBorderLayoutPane.CENTER);
		}
		pane.add(createPowerPane().getComponent(), ULCBorderLayoutPane.SOUTH);
		return pane;
	}
	/**
	 * All five fields go in the left column in the order they are added, with the calculated last
	 * free day placed before the stored one.
	 */
	private AbstractLayoutPanel createStoragePane() {
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(_formWidgets);
		panel.setTitle(ArgoPropertyKeys.STORAGE);
		panel.addLeftFieldAndLabel(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_LAST_FREE_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_GUARANTEE_THRU_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_GUARANTEE_PARTY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_PAID_THRU_DAY);
		return panel;
	}
	/**
	 * Mirrors the storage group but uses the line-storage variants of the same five fields.
	 */
	private AbstractLayoutPanel createLineStoragePane() {
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(_formWidgets);
		panel.setTitle(ArgoPropertyKeys.LINE_STORAGE);
		panel.addLeftFieldAndLabel(InventoryBizMetafield.UFV_CALCULATED_LINE_STORAGE_LAST_FREE_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_LINE_LAST_FREE_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_LINE_GUARANTEE_THRU_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_LINE_GUARANTEE_PARTY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_LINE_PAID_THRU_DAY);
		return panel;
	}
	/**
	 * Same shape as the other two groups, except that the paid-through day comes before the
	 * guarantee fields here.
	 */
	private AbstractLayoutPanel createPowerPane() {
		TwoColumnMultipleFieldLayoutPanel panel = new TwoColumnMultipleFieldLayoutPanel(_formWidgets);
		panel.setTitle(ArgoPropertyKeys.POWER);
		panel.addLeftFieldAndLabel(InventoryBizMetafield.UFV_CALCULATED_POWER_LAST_FREE_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_POWER_LAST_FREE_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_POWER_PAID_THRU_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_POWER_GUARANTEE_THRU_DAY);
		panel.addLeftFieldAndLabel(InventoryField.UFV_POWER_GUARANTEE_PARTY);
		return panel;
	}
}
