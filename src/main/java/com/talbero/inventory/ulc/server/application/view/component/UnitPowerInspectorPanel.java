/*
 * Shows power charge details for one unit facility visit. createComponent first loads the visit's
 * power calculation holder into _fieldValues, because every section builder reads that field. It
 * then stacks four titled sections (rule, dwell, calculation and owed) inside one titled
 * power-charge pane. getPrivName and getPrimaryKey supply the INSPECT_UNIT_POWER privilege and the
 * visit key used to secure the panel.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractSecurableUnitInspectorSubPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

public class UnitPowerInspectorPanel extends AbstractSecurableUnitInspectorSubPanel {

	private Serializable _ufvGkey;
	/**
	 * Placeholder shown in place of a missing free-days value.
	 */
	private static final String NULL = "--";
	/**
	 * Null until fetchValues runs; each section builder reads from it.
	 */
	private ValueHolder		_fieldValues;

	public UnitPowerInspectorPanel(Serializable inUfvGkey) {
		_ufvGkey = inUfvGkey;
	}

	@Override
	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_POWER);
	}

	protected ULCComponent createComponent() {
		// Must run before getPane, because getPane's section builders dereference _fieldValues.
		fetchValues();
		return getPane();
	}

	private void fetchValues() {
		// Reads UFV_POWER_CALC_DTO of the UnitFacilityVisit with this key. The value must be a
		// ValueHolder, or the cast fails.
		_fieldValues = (ValueHolder) ViewHelper.getEntityFieldValue("UnitFacilityVisit", _ufvGkey, InventoryBizMetafield.UFV_POWER_CALC_DTO);
	}

	private ULCComponent getPane() {
		// Box pane that receives the four sections added below, each expanding in both directions.
		ULCBoxPane bp = new ULCBoxPane(1, 4);
		bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getRulePane(ViewHelper.getTranslation(InventoryPropertyKeys.RULE)).getComponent());
		bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getDwellPane(ViewHelper.getTranslation(InventoryPropertyKeys.DWELL_TIME)).getComponent());
		bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPowerCalcuationPane(ViewHelper.getTranslation(InventoryPropertyKeys.CALCULATION)).getComponent());
		bp.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPowerOwedPane(ViewHelper.getTranslation(InventoryPropertyKeys.OWED)).getComponent());
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(ViewHelper.getTranslation(InventoryPropertyKeys.POWER_CHARGE), true);

		pb.addComponent(2, ULCBoxPane.BOX_EXPAND_EXPAND, bp);
		return pb.getComponent();
	}

	private SimpleInspectorPaneBuilder getRulePane(String inTitle) {
		SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
		subPanel.addFieldToPane(UnitField.UFV_LINE_OPERATOR, _fieldValues);
		subPanel.addFieldToPane(UnitField.SRULE_ID, _fieldValues);
		return subPanel;
	}

	private SimpleInspectorPaneBuilder getDwellPane(String inTitle) {
		SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
		subPanel.addFieldToPane(UnitField.UFV_TIME_IN, _fieldValues);
		subPanel.addFieldToPane(UnitField.UFV_TIME_OUT, _fieldValues);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_DWELL_DAYS, _fieldValues);
		return subPanel;
	}

	private SimpleInspectorPaneBuilder getPowerCalcuationPane(String inTitle) {
		SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_STORAGE_CALC_START_TIME, _fieldValues);
		// The free-days value is cast to String and suffixed with a unit hint. For example, "3"
		// becomes "3 (Days/Hours)", and a null becomes "-- (Days/Hours)". The combined text is
		// passed as the field's value instead of being looked up in _fieldValues.
		String freeDays = (String) _fieldValues.getFieldValue(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE);
		freeDays = freeDays == null ? NULL : freeDays;
		String freeDaysString = " (Days/Hours)";
		String free = freeDays + freeDaysString;
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_FREE_DAYS_FOR_RULE, free, true, true);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_CALCULATED_LAST_FREE_DAY, _fieldValues);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_STORAGE_CALC_END_TIME, _fieldValues);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_POWER_DAYS_TOTAL, _fieldValues);
		return subPanel;
	}

	private SimpleInspectorPaneBuilder getPowerOwedPane(String inTitle) {
		SimpleInspectorPaneBuilder subPanel = new SimpleInspectorPaneBuilder(inTitle, true);
		subPanel.addFieldToPane(InventoryField.UFV_POWER_GUARANTEE_THRU_DAY, _fieldValues);
		subPanel.addFieldToPane(InventoryField.UFV_POWER_GUARANTEE_PARTY, _fieldValues);
		subPanel.addFieldToPane(InventoryField.UFV_POWER_PAID_THRU_DAY, _fieldValues);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_POWER_DAYS_PAID, _fieldValues);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_POWER_DAYS_OWED, _fieldValues);
		subPanel.addFieldToPane(InventoryBizMetafield.UFV_STORAGE_MSG, _fieldValues);
		return subPanel;
	}

	protected String getPrivName() {
		return getPrivName(InventoryPrivs.INSPECT_UNIT_POWER);
	}

	/**
	 * The visit key, not a unit key, identifies the object this panel is secured against.
	 */
	protected Serializable getPrimaryKey() {
		return _ufvGkey;
	}

}
