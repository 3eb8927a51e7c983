/*
 * Builds the Reefer tab of the archived unit inspector. createComponent first reads the Fahrenheit
 * flag into _showF, then fetches one holder of unit field values that the left, center and right
 * column builders all read. The flag decides both which temperature triple fetchValues queries and
 * which triple the left column shows, so the two branches must stay in step. The requirements pane
 * is stacked above a recording history table panel, which is created on the first build, re-keyed
 * and refreshed on later builds, and released by dispose.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.talbero.inventory.util.TempFormat;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;
import com.ulcjava.base.application.ULCContainer;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;

/**
 * This panel creates the Reefer tab of the archived unit inspector.
 */
public class ArchiveReeferInspectorPanel extends AbstractInspectorPanel {
	private static final char DEGREES_CHAR = (char)176;
	private static final String CENTIGRADE_SUFFIX = "" + DEGREES_CHAR + "C";

	/**
	 * Key of the archived unit, used for every field lookup here and handed to the history panel.
	 */
	private Serializable _arUnitGkey;
	/**
	 * Set at the start of each createComponent and read by fetchValues and getReeferDetailsLeft,
	 * so those two may only run after it is set; it is null before the first build.
	 */
	private Boolean _showF;
	/**
	 * Kept across rebuilds so a refresh reuses the same child panel; null before the first build
	 * and again after dispose.
	 */
	private ArchiveReeferRecHistoryInspectorPanel _histroyInspectorPanel;

    /**
     * Only stores the key and registers the unit reefer flex field group; no data is fetched until
     * createComponent.
     */
    public ArchiveReeferInspectorPanel(Serializable inArUnitGkey, ValueHolder inFlexFields) {
		_arUnitGkey = inArUnitGkey;
		setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_UNITREEFER);
	}

    @Nullable
    public String getInspectorName(){
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_REEFER);
    }
    
	/**
	 * Creates panel for Reefer requirements and recording history.
	 * @return the panel
	 */
	@Override
	protected ULCComponent createComponent() {
		// Must run before fetchValues, because the flag chooses which temperature fields are
		// queried.
		_showF = showF();
		ValueHolder currentValues = fetchValues();

		ULCContainer requirementsPane = createRequirementsPane(currentValues);

		// The first build creates the child panel. Later builds point the existing panel at the
		// current key and refresh it instead of allocating a new one.
		if (_histroyInspectorPanel == null) {
			_histroyInspectorPanel =
					new ArchiveReeferRecHistoryInspectorPanel(_arUnitGkey);
		} else {
			_histroyInspectorPanel.setPrimaryKey(_arUnitGkey);
			_histroyInspectorPanel.refresh();
		}
		ULCContainer historyPane = ViewHelper.createTitledBorderPane(_histroyInspectorPanel.getComponent(), "Recording History");

		// Vertical box: the requirements pane is pinned to the top and the history pane takes the
		// remaining space.
		ULCBoxPane totalpane = new ULCBoxPane(true);
		totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, requirementsPane);
		totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND, historyPane);
		return totalpane;
	}

    private boolean showF() {
       Object o = ViewHelper.getEntityFieldValue("ArchiveUnit", _arUnitGkey, ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_SHOW_FAHRENHEIT);
       // A null value counts as false, so the Celsius fields are used unless the unit explicitly
       // asks for Fahrenheit.
       return o != null && (Boolean)o;
    }

	/**
	 * Fetches values to display from the database.
	 * @return values
	 */
	@SuppressWarnings("deprecation")
	private ValueHolder fetchValues() {
		// Build up the list of fields we want to query.
		MetafieldIdList fields = new MetafieldIdList();
		fields.add(ArchiveUnitField.AR_UNIT_REQUIRES_POWER);
		// Exactly one temperature triple is queried: the AR_UNIT_GDS_TEMP_* fields when _showF is
		// set, otherwise the Celsius *_C fields. It must match the triple that
		// getReeferDetailsLeft displays.
		if (_showF) {
			fields.add(ArchiveUnitField.AR_UNIT_GDS_TEMP_SET_POINT);
			fields.add(ArchiveUnitField.AR_UNIT_GDS_TEMP_LIMIT_MIN);
			fields.add(ArchiveUnitField.AR_UNIT_GDS_TEMP_LIMIT_MAX);
		}
		else {
			fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_SET_POINT_C);
			fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C);
			fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C);
		}
		fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_VENT_REQUIRED);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_VENT_UNIT);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_HUMIDITY_PCT);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_CO2_PCT);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_O2_PCT);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME);

		// Power state fields, shown in the right column.
		fields.add(ArchiveUnitField.AR_UNIT_IS_POWERED);
		fields.add(ArchiveUnitField.AR_UNIT_WANT_POWERED);
		fields.add(ArchiveUnitField.AR_UNIT_POWER_RQST_TIME);

		fields.add(ArchiveUnitField.AR_UNIT_GDS_GKEY);

		ValueHolder values = ViewHelper.getEntityFieldValues("ArchiveUnit", _arUnitGkey, fields, true);
		
		return values;
	}

	/**
	 * Creates the top panel with reef details.
	 * @return details
	 */
	private ULCContainer createRequirementsPane(ValueHolder inCurrentValues) {

		// Four columns in one row: temperature, atmosphere and ventilation, power, and flex fields.
		ULCBoxPane upperPane = new ULCBoxPane(4, 1);
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getReeferDetailsLeft(inCurrentValues));
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getReeferDetailsCenter(inCurrentValues));
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getReeferDetailsRight(inCurrentValues));
		// The flex field column is added to upperPane after it has been wrapped, filling the
		// fourth of its four columns.
		ULCContainer upperComponent = ViewHelper.createTitledBorderPane(upperPane, "Reefer Requirements");

		SimpleInspectorPaneBuilder pane = new SimpleInspectorPaneBuilder(null, false);
		// The flex fields registered in the constructor are placed through this separate builder.
		setFlexFieldPane(pane);
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, pane.getComponent());

		return upperComponent;
	}

	/**
	 * Creates the left details panel.
	 * @return panel
	 */
	private ULCComponent getReeferDetailsLeft(ValueHolder inValues) {
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
		
		// Same condition as in fetchValues. A field shown here that was not fetched would have no
		// value in the holder.
		if (_showF) {
			pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_TEMP_SET_POINT, inValues);
			pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_TEMP_LIMIT_MIN, inValues);
			pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_TEMP_LIMIT_MAX, inValues);
		}
		else {
			// Celsius values are formatted through TempFormat before they are shown, while the
			// Fahrenheit branch adds the raw values.
			addTempFieldToPane(pb, ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_SET_POINT_C, inValues);
			addTempFieldToPane(pb, ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MIN_C, inValues);
			addTempFieldToPane(pb, ArchiveUnitField.AR_UNIT_GDS_RFREQ_TEMP_LIMIT_MAX_C, inValues);
		}
		pb.addFillerRow();

		return pb.getComponent();
	}

	private void addTempFieldToPane(SimpleInspectorPaneBuilder inPb, MetafieldId inMetafieldId, ValueHolder inValues) {
		// The stored value is cast to Double, so a value of any other type throws
		// ClassCastException; a null value reaches TempFormat.get as null. The formatted result is
		// added instead of the value holder.
		inPb.addFieldToPane(inMetafieldId, TempFormat.get(inMetafieldId, (Double)inValues.getFieldValue(inMetafieldId)), true, true);
	}

	/**
	 * Creates the middle details panel.  Contains non-temp-related fields.
	 * @return panel
	 */
	private ULCComponent getReeferDetailsCenter(ValueHolder inValues) {
		
		// Five ventilation and atmosphere fields; unlike the other two columns, this one ends with
		// no filler row.
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_RFREQ_VENT_REQUIRED, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_RFREQ_VENT_UNIT, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_RFREQ_HUMIDITY_PCT, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_RFREQ_CO2_PCT, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_RFREQ_O2_PCT, inValues);
		return pb.getComponent();
	}

	/**
	 * Creates the right details panel.
	 * @return panel
	 */
	private ULCComponent getReeferDetailsRight(ValueHolder inValues) {
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_IS_POWERED, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_WANT_POWERED, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_POWER_RQST_TIME, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_RFREQ_LATEST_ON_POWER_TIME, inValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_RFREQ_REQUESTED_OFF_POWER_TIME, inValues);
		// The filler row takes the spare height so the fields above stay packed at the top.
		pb.addFillerRow();

		return pb.getComponent();
	}
	@Override
	public void dispose() {

		// The child is disposed and cleared first, so the getter returns null afterwards and a
		// later createComponent builds a new child.
		if (_histroyInspectorPanel != null) {
			_histroyInspectorPanel.dispose();
			_histroyInspectorPanel = null;
		}
		super.dispose();
	}
	
	/**
	 * May return null before the first build or after dispose.
	 */
	public ArchiveReeferRecHistoryInspectorPanel getReefRecHistoryInspPanel(){
		return _histroyInspectorPanel;
	}
}
