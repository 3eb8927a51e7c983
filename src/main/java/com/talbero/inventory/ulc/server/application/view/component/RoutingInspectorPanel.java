/*
 * Builds the routing inspector for one unit. It loads a fixed set of unit fields and, when a visit
 * key is given, a few visit fields. These are laid out as inbound, outbound and port columns,
 * above a notes block and a lower block of further details. createComponent runs the sequence:
 * fetchUnitValues fills _unitValues, addDescription rewrites each port ID in place into a readable
 * label, and fetchUfvValues fills _ufvValues; only then do the pane builders read both holders.
 * Flex fields from the routing field group are appended to the lower block.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractSecurableInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryConfig;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.ulc.server.application.controller.form.AbstractSecurableUnitInspectorSubPanel;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

@SuppressWarnings({"unchecked", "unused"})
public class RoutingInspectorPanel extends AbstractSecurableUnitInspectorSubPanel {

	// Key of the unit facility visit; may be null, in which case no visit fields are fetched and
	// getPrimaryKey returns null.
	private Serializable _ufvGkey;
	// Key of the unit whose fields are fetched under the "Unit" entity name.
	private Serializable _unitGkey;
	// Unit field values; after createComponent's addDescription calls, the port ID entries hold
	// display labels rather than raw IDs.
	private ValueObject _unitValues;
	// Visit field values; never null once fetchUfvValues has run, so the panes can read it even
	// when there is no visit.
	private ValueHolder _ufvValues;

	public RoutingInspectorPanel() {
		super();
	}

	// Only stores the keys; nothing is fetched until createComponent. The flex fields handed in
	// are narrowed to the unit routing field group for the lower pane.
	public RoutingInspectorPanel(Serializable inUnitGkey, Serializable inUfvGkey, ValueHolder inFlexFields) {
		_ufvGkey = inUfvGkey;
		_unitGkey = inUnitGkey;
		setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_UNITROUTING);
	}

	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ROUTING);
	}

	// Order matters: addDescription reads and overwrites entries of _unitValues, so it must follow
	// fetchUnitValues. The pane builders must come after all three steps, so they show the
	// rewritten labels and get a non-null _ufvValues.
	protected ULCComponent createComponent() {
		fetchUnitValues();
		// Each call turns a port ID into "terminal (id)"; for example ID "ABC" with terminal "T1"
		// becomes "T1 (ABC)", and the name field is used only when the terminal is null.
		addDescription(UnitField.UNIT_OPL_ID, UnitField.UNIT_OPL_TERMINAL, UnitField.UNIT_OPL_NAME);
		addDescription(UnitField.UNIT_POL_ID, UnitField.UNIT_POL_TERMINAL, UnitField.UNIT_POL_NAME);
		addDescription(UnitField.UNIT_POD_ID, UnitField.UNIT_POD_TERMINAL, UnitField.UNIT_POD_NAME);
		addDescription(UnitField.UNIT_POD2_ID, UnitField.UNIT_POD2_TERMINAL, UnitField.UNIT_POD2_NAME);
		addDescription(UnitField.UNIT_OPT1_ID, UnitField.UNIT_OPT1_TERMINAL, UnitField.UNIT_OPT1_NAME);
		addDescription(UnitField.UNIT_OPT2_ID, UnitField.UNIT_OPT2_TERMINAL, UnitField.UNIT_OPT2_NAME);
		addDescription(UnitField.UNIT_OPT3_ID, UnitField.UNIT_OPT3_TERMINAL, UnitField.UNIT_OPT3_NAME);
		fetchUfvValues();

		// Three columns in one row (inbound, outbound, ports), each allowed to grow in both
		// directions.
		ULCBoxPane upperPane = new ULCBoxPane(3, 1);
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft());
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneCenter());
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight());

		ULCComponent lowerComponent = getPaneLower();

		// One column, three rows: the upper columns and the notes keep to the top, while the lower
		// block takes the remaining space.
		ULCBoxPane totalpane = new ULCBoxPane(1, 3);
		totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, upperPane);
		ULCComponent notesComponent = getNotesPane();
		totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, notesComponent);
		totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND, lowerComponent);
		return totalpane;
	}

	// addDescription and every pane read only from what this fetch returns, so each field they
	// use, including the terminal and name fields behind the port labels, is listed here.
	private void fetchUnitValues() {
		MetafieldIdList fields = new MetafieldIdList();

		fields.add(UnitField.UNIT_DECLARED_IB_ID);
		fields.add(UnitField.UNIT_GDS_ORIGIN);
		fields.add(UnitField.UNIT_GROUP_ID);

		fields.add(UnitField.UNIT_RTG_DECLARED_CV_ID);
		fields.add(UnitField.UNIT_RTG_CARRIER_SERVICE_ID);
		fields.add(UnitField.UNIT_REMARK);

		fields.add(UnitField.UNIT_OPL_ID);
		fields.add(UnitField.UNIT_OPL_TERMINAL);
		fields.add(UnitField.UNIT_OPL_NAME);
		fields.add(UnitField.UNIT_POL_ID);
		fields.add(UnitField.UNIT_POL_TERMINAL);
		fields.add(UnitField.UNIT_POL_NAME);
		fields.add(UnitField.UNIT_POD_ID);
		fields.add(UnitField.UNIT_POD_TERMINAL);
		fields.add(UnitField.UNIT_POD_NAME);
		fields.add(UnitField.UNIT_POD2_ID);
		fields.add(UnitField.UNIT_POD2_TERMINAL);
		fields.add(UnitField.UNIT_POD2_NAME);
		fields.add(UnitField.UNIT_OPT1_ID);
		fields.add(UnitField.UNIT_OPT1_TERMINAL);
		fields.add(UnitField.UNIT_OPT1_NAME);
		fields.add(UnitField.UNIT_OPT2_ID);
		fields.add(UnitField.UNIT_OPT2_TERMINAL);
		fields.add(UnitField.UNIT_OPT2_NAME);
		fields.add(UnitField.UNIT_OPT3_ID);
		fields.add(UnitField.UNIT_OPT3_TERMINAL);
		fields.add(UnitField.UNIT_OPT3_NAME);

		fields.add(UnitField.UNIT_GDS_DESTINATION);

		fields.add(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING);
		fields.add(UnitField.UNIT_GDS_SHIPPER_AS_STRING);

		fields.add(UnitField.UNIT_RTG_DESCRIPTION);
		fields.add(UnitField.UNIT_RTG_POD2);
		fields.add(UnitField.UNIT_RTG_TRUCKING_COMPANY);
		fields.add(UnitField.UNIT_RTG_RETURN_TO_LOCATION);
        fields.add(UnitField.UNIT_DRAY_STATUS);
        fields.add(InventoryBizMetafield.UNIT_FLAG1_REFERENCE_ID);
		fields.add(UnitField.UNIT_IMPEDIMENT_VESSEL);
		fields.add(UnitField.UNIT_IMPEDIMENT_ROAD);
		fields.add(UnitField.UNIT_IMPEDIMENT_RAIL);
        fields.add(UnitField.UNIT_PRIMARY_EQ_RETURN_TO_LOC);
		fields.add(UnitField.UNIT_WAY_BILL_NBR);
		fields.add(UnitField.UNIT_WAY_BILL_DATE);
		fields.add(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY);
		fields.add(UnitField.UNIT_RTG_BOND_DESTINATION);
		fields.add(InventoryField.UNIT_AGENT1);
		fields.add(InventoryField.UNIT_AGENT2);

		// Reassigns _unitValues from a fresh fetch, so a second createComponent call formats newly
		// fetched IDs instead of wrapping labels twice.
		_unitValues = ViewHelper.getEntityFieldValues("Unit", _unitGkey, fields, true);		
	}

	// Leaves a null ID untouched; otherwise the terminal field is preferred as the label and the
	// name field is the fallback.
	private void addDescription(MetafieldId inIdField, MetafieldId inName1Field, MetafieldId inName2Field) {
		String value = (String) _unitValues.getFieldValue(inIdField);
		if (value != null) {
			Object desc = _unitValues.getFieldValue(inName1Field);
			if (desc == null) {
				desc = _unitValues.getFieldValue(inName2Field);
			}
			// The label replaces the ID under the same field, so the panes need no separate
			// display field.
			_unitValues.setFieldValue(inIdField, desc + " (" + value + ")");
		}
	}


	// Queries "UnitFacilityVisit" only when a visit key exists; otherwise _ufvValues falls back to
	// an empty ValueObject below.
	private void fetchUfvValues() {
		if (_ufvGkey != null) {
			MetafieldIdList fields = new MetafieldIdList();

			fields.add(UnitField.UFV_ACTUAL_IB_ID);
			fields.add(UnitField.UFV_INTENDED_OB_ID);
			fields.add(UnitField.UFV_ACTUAL_OB_ID);
			fields.add(InventoryBizMetafield.UFV_IS_CALLING_CSI_COUNTRY);
			_ufvValues = ViewHelper.getEntityFieldValues("UnitFacilityVisit", _ufvGkey, fields, true);
		}

		// Also covers a null result from the fetch, so getPaneLeft, getPaneCenter and getPaneLower
		// can read visit fields without null checks.
		if (_ufvValues == null) {
			_ufvValues = new ValueObject(null);
		}
	}

	// The inbound column mixes holders: the declared inbound ID comes from the unit, the actual
	// inbound ID from the visit, and the load ports show their formatted labels.
	private ULCComponent getPaneLeft() {
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(
				ViewHelper.getTranslation(InventoryPropertyKeys.IN_BOUND), true);
		pb.addFieldToPane(UnitField.UNIT_DECLARED_IB_ID, _unitValues);
		pb.addFieldToPane(UnitField.UFV_ACTUAL_IB_ID, _ufvValues);
		pb.addFieldToPane(UnitField.UNIT_POL_ID, _unitValues);
		pb.addFieldToPane(UnitField.UNIT_OPL_ID, _unitValues);
		pb.addFieldToPane(UnitField.UNIT_GDS_ORIGIN, _unitValues);
		pb.addFillerRow();
		return pb.getComponent();
	}

	// The outbound column takes the declared outbound and carrier service from the unit, and the
	// intended and actual outbound from the visit.
	private ULCComponent getPaneCenter() {
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(
				ViewHelper.getTranslation(InventoryPropertyKeys.OUT_BOUND), true);
		pb.addFieldToPane(UnitField.UNIT_RTG_DECLARED_CV_ID, _unitValues);
		pb.addFieldToPane(UnitField.UFV_INTENDED_OB_ID, _ufvValues);
		pb.addFieldToPane(UnitField.UFV_ACTUAL_OB_ID, _ufvValues);
		pb.addFieldToPane(UnitField.UNIT_RTG_CARRIER_SERVICE_ID, _unitValues);
		pb.addFieldToPane(UnitField.UNIT_POD_ID, _unitValues);
		pb.addFillerRow();
		return pb.getComponent();
	}

	// Second discharge port, the three optional ports and the goods destination, all from the unit
	// values, with port labels already formatted by addDescription.
	private ULCComponent getPaneRight() {
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(
				ViewHelper.getTranslation(InventoryPropertyKeys.PORTS), true);
		pb.addFieldToPane(UnitField.UNIT_POD2_ID, _unitValues);
		pb.addFieldToPane(UnitField.UNIT_OPT1_ID, _unitValues);
		pb.addFieldToPane(UnitField.UNIT_OPT2_ID, _unitValues);
		pb.addFieldToPane(UnitField.UNIT_OPT3_ID, _unitValues);

		pb.addFieldToPane(UnitField.UNIT_GDS_DESTINATION, _unitValues);
		pb.addFillerRow();
		return pb.getComponent();
	}

	// The user context is used only for the CSI countries setting below.
	private ULCComponent getPaneLower() {
        UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();
		// No title is passed here; the block gets its title from the titled border added at the
		// end.
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);

		pb.addFieldToPane(UnitField.UNIT_IMPEDIMENT_ROAD, _unitValues, true, true);
		pb.addFieldToPane(UnitField.UNIT_IMPEDIMENT_RAIL, _unitValues, true, true);
		pb.addFieldToPane(UnitField.UNIT_IMPEDIMENT_VESSEL, _unitValues, true, true);
		pb.addFieldToPane(InventoryBizMetafield.UNIT_FLAG1_REFERENCE_ID, _unitValues, true, false);

		// consignee and shipper are shown only to users with the privilege
		executeSecurableCode(ArgoPrivs.INSPECT_UNIT_SHIPPERCONSIGNEE, new AbstractSecurableInspectorPanel.ISecurableCode() {
			public void execute() {
				pb.addFieldToPane(UnitField.UNIT_GDS_CONSIGNEE_AS_STRING, _unitValues, true, true);
				pb.addFieldToPane(UnitField.UNIT_GDS_SHIPPER_AS_STRING, _unitValues, true, true);
			}
		});

		// The visit's CSI country flag is added only when this setting is non-null and non-empty
		// for the current user context.
		String csiCountries = InventoryConfig.CSI_COUNTRIES.getSetting(uc);
		if (csiCountries!=null && !csiCountries.isEmpty()){
		    pb.addFieldToPane(InventoryBizMetafield.UFV_IS_CALLING_CSI_COUNTRY, _ufvValues, true, false);
		}

		pb.addFieldToPane(UnitField.UNIT_GROUP_ID, _unitValues, true, false);
		pb.addFieldToPane(UnitField.UNIT_RTG_TRUCKING_COMPANY, _unitValues, true, true);
        pb.addFieldToPane(UnitField.UNIT_DRAY_STATUS, _unitValues, true, false);
		pb.addFieldToPane(UnitField.UNIT_RTG_RETURN_TO_LOCATION, _unitValues, true, false);
		pb.addFieldToPane(UnitField.UNIT_PRIMARY_EQ_RETURN_TO_LOC, _unitValues, true, false);
		pb.addFieldToPane(UnitField.UNIT_RTG_DESCRIPTION, _unitValues, true, false);
		pb.addFieldToPane(UnitField.UNIT_WAY_BILL_NBR, _unitValues, true, true);
		pb.addFieldToPane(UnitField.UNIT_WAY_BILL_DATE, _unitValues, true, true);
		pb.addFieldToPane(UnitField.UNIT_RTG_BOND_TRUCKING_COMPANY, _unitValues, true, true);
		pb.addFieldToPane(UnitField.UNIT_RTG_BOND_DESTINATION, _unitValues, true, true);
		pb.addFieldToPane(InventoryField.UNIT_AGENT1, _unitValues, true, true);
		pb.addFieldToPane(InventoryField.UNIT_AGENT2, _unitValues, true, true);

		// Routing-group flex fields go after all fixed rows and before the closing filler row.
		setFlexFieldPane(pb);
		pb.addFillerRow();
		return ViewHelper.createTitledBorderPane(pb.getComponent(), InventoryPropertyKeys.ETC);
	}

	// Takes the translator from the current request context rather than ViewHelper; the remark is
	// shown as a text block.
	private ULCComponent getNotesPane() {
		MessageTranslator translator = UlcRequestContextFactory.currentUlcRequestContext().getMessageTranslator();
		SimpleInspectorPaneBuilder notesPane = new SimpleInspectorPaneBuilder(translator.getMessage(InventoryPropertyKeys.UNIT_NOTE), true);
		notesPane.addTextBlockFieldToPane(UnitField.UNIT_REMARK, _unitValues, true, true, 0);

		return notesPane.getComponent();
	}

	// The panel's privilege is derived from INSPECT_UNIT_ROUTING through the inherited lookup.
	protected String getPrivName() {
		return getPrivName(InventoryPrivs.INSPECT_UNIT_ROUTING);
	}

	// Returns the visit key, not the unit key, even though most of the shown data belongs to the
	// unit.
	protected Serializable getPrimaryKey() {
		return _ufvGkey;
	}
}
