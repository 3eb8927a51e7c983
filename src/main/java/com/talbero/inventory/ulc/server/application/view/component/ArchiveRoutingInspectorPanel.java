/*
 * Builds the Routing tab of an archived unit. createComponent first loads the unit's fields into
 * one holder and, when a facility visit key is given, the visit's fields into a second holder.
 * Three titled columns (in-bound, out-bound, ports) then read from both holders, a notes pane
 * shows the remark, and a bordered lower pane lists impediments, parties, trucking, waybill, bond
 * and agent fields followed by the flex fields. Both fetch calls must run before any pane builder,
 * because the builders read only the holder fields.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ArgoPropertyKeys;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.AbstractInspectorPanel;
import com.talbero.community.ulc.server.application.view.SimpleInspectorPaneBuilder;
import com.talbero.framework.metafields.MetafieldIdList;
import com.talbero.framework.portal.UserContext;
import com.talbero.framework.presentation.internationalization.MessageTranslator;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.framework.ulc.server.context.UlcRequestContextFactory;
import com.talbero.framework.util.ValueHolder;
import com.talbero.framework.util.ValueObject;
import com.talbero.inventory.InventoryArchiveField;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.ArchiveUnitField;
import com.ulcjava.base.application.ULCBoxPane;
import com.ulcjava.base.application.ULCComponent;

import java.io.Serializable;

public class ArchiveRoutingInspectorPanel extends AbstractInspectorPanel {

	/**
	 * Key of the archived unit, queried once per build in fetchUnitValues.
	 */
	private Serializable _unitGkey;
	/**
	 * May be null, in which case no visit query runs.
	 */
	private Serializable _ufvGkey;

	private ValueObject _arUnitValues;
	/**
	 * Never null after fetchUfvValues; it is an empty holder when there is no visit.
	 */
	private ValueHolder _ufvValues;


	/**
	 * Stores both keys and registers the unit routing flex field group; no data is fetched here.
	 */
	public ArchiveRoutingInspectorPanel(Serializable inUnitGkey, Serializable inUfvGkey, ValueHolder inFlexFields) {
		_unitGkey = inUnitGkey;
		_ufvGkey = inUfvGkey;
        setFlexFieldsByGroup(inFlexFields, ArgoPropertyKeys.FIELD_GROUP_UNITROUTING);
	}

	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ROUTING);
	}

	@Override
	protected ULCComponent createComponent() {
		// Both holders are filled here, before any pane reads them.
		fetchUnitValues();
		fetchUfvValues();
		// Three columns in one row: in-bound, out-bound and ports.
		ULCBoxPane upperPane = new ULCBoxPane(3, 1);
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneLeft());
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneCenter());
		upperPane.add(ULCBoxPane.BOX_EXPAND_EXPAND, getPaneRight());
		ULCComponent lowerComponent = getPaneLower();

		// One column with three rows. The columns and the notes are pinned to the top, and the
		// lower pane takes the remaining height.
		ULCBoxPane totalpane = new ULCBoxPane(1, 3);

		totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, upperPane);
		ULCComponent notesComponent = getNotesPane();
		totalpane.add(ULCBoxPane.BOX_EXPAND_TOP, notesComponent);

		totalpane.add(ULCBoxPane.BOX_EXPAND_EXPAND, lowerComponent);
		return totalpane;
	}

	private void fetchUnitValues() {
		MetafieldIdList fields = new MetafieldIdList();
		fields.add(InventoryArchiveField.AR_UNIT_DECLARED_IB_CV_ID);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_ORIGIN);
		fields.add(ArchiveUnitField.AR_UNIT_GROUP_ID);
		fields.add(ArchiveUnitField.AR_UNIT_RTG_DECLARED_CV_ID);
		fields.add(ArchiveUnitField.AR_UNIT_RTG_CARRIER_SERVICE_ID);
		fields.add(InventoryArchiveField.AR_UNIT_REMARK);
		fields.add(ArchiveUnitField.AR_UNIT_OPL_ID);
		fields.add(ArchiveUnitField.AR_UNIT_POL_ID);
		fields.add(ArchiveUnitField.AR_UNIT_POD_ID);
		fields.add(ArchiveUnitField.AR_UNIT_POD2_ID);
		fields.add(ArchiveUnitField.AR_UNIT_OPT1_ID);
		fields.add(ArchiveUnitField.AR_UNIT_OPT2_ID);
		fields.add(ArchiveUnitField.AR_UNIT_OPT3_ID);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_DESTINATION);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_CONSIGNEE_BZU_ID);
		fields.add(ArchiveUnitField.AR_UNIT_GDS_SHIPPER_BZU_ID);
		fields.add(ArchiveUnitField.AR_UNIT_RTG_DESCRIPTION);
		fields.add(ArchiveUnitField.AR_UNIT_RTG_TRUCKING_COMPANY);
		fields.add(ArchiveUnitField.AR_UNIT_RTG_RETURN_TO_LOCATION);
		fields.add(InventoryArchiveField.AR_UNIT_DRAY_STATUS);
		fields.add(InventoryArchiveField.AR_UNIT_IMPEDIMENT_VESSEL);
		fields.add(InventoryArchiveField.AR_UNIT_IMPEDIMENT_ROAD);
		fields.add(InventoryArchiveField.AR_UNIT_IMPEDIMENT_RAIL);
		fields.add(InventoryArchiveField.AR_UNIT_WAY_BILL_NBR);
		fields.add(InventoryArchiveField.AR_UNIT_WAY_BILL_DATE);
		fields.add(ArchiveUnitField.AR_UNIT_RTG_BOND_TRUCKING_COMPANY);
		fields.add(ArchiveUnitField.AR_UNIT_RTG_BOND_DESTINATION);
		fields.add(ArchiveUnitField.AR_UNIT_AGENT1_ID);
		fields.add(ArchiveUnitField.AR_UNIT_AGENT2_ID);

		// A single query on the ArchiveUnit entity returns all 29 fields listed above. Every unit
		// field that a pane shows has to be in this list.
		_arUnitValues = ViewHelper.getEntityFieldValues("ArchiveUnit", _unitGkey, fields, true);
	}

	private void fetchUfvValues() {

		// With no visit key the query is skipped entirely.
		if (_ufvGkey != null) {
			MetafieldIdList fields = new MetafieldIdList();
			fields.add(InventoryArchiveField.AR_UFV_ACTUAL_IB_CV_ID);
			fields.add(InventoryArchiveField.AR_UFV_INTENDED_OB_CV_ID);
			fields.add(InventoryArchiveField.AR_UFV_ACTUAL_OB_CV_ID);
			fields.add(InventoryArchiveField.AR_UFV_IS_CALLING_CSI_COUNTRY);

			_ufvValues = ViewHelper.getEntityFieldValues("ArchiveUnitFacilityVisit", _ufvGkey, fields, true);
		}
		// Fall back to an empty holder so the panes can still be built without a visit.
		if (_ufvValues == null) {
			_ufvValues = new ValueObject(null);
		}
	}

	private ULCComponent getPaneLeft() {
		String title = ViewHelper.getTranslation(InventoryPropertyKeys.IN_BOUND);

		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);
		pb.addFieldToPane(InventoryArchiveField.AR_UNIT_DECLARED_IB_CV_ID, _arUnitValues);
		// This column mixes both sources: the actual in-bound value comes from the visit holder
		// and the rest from the unit holder.
		pb.addFieldToPane(InventoryArchiveField.AR_UFV_ACTUAL_IB_CV_ID, _ufvValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_POL_ID, _arUnitValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_OPL_ID, _arUnitValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_ORIGIN, _arUnitValues);
		pb.addFillerRow();

		return pb.getComponent();
	}

	private ULCComponent getPaneCenter() {
		String title = ViewHelper.getTranslation(InventoryPropertyKeys.OUT_BOUND);
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_RTG_DECLARED_CV_ID, _arUnitValues);
		// Both out-bound visit values are read from _ufvValues, so with no visit they come from
		// the empty holder.
		pb.addFieldToPane(ArchiveUnitField.AR_UFV_INTENDED_OB_CV_ID, _ufvValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UFV_ACTUAL_OB_CV_ID, _ufvValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_RTG_CARRIER_SERVICE_ID, _arUnitValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_POD_ID, _arUnitValues);
		pb.addFillerRow();

		return pb.getComponent();
	}

	private ULCComponent getPaneRight() {
		String title = ViewHelper.getTranslation(InventoryPropertyKeys.PORTS);
		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(title, true);

		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_POD2_ID, _arUnitValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_OPT1_ID, _arUnitValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_OPT2_ID, _arUnitValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_OPT3_ID, _arUnitValues);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_DESTINATION, _arUnitValues);
		pb.addFillerRow();

		return pb.getComponent();
	}

	private ULCComponent getPaneLower() {

		// The user context of the current request is used only for the privilege check below.
		UserContext uc = UlcRequestContextFactory.currentUlcRequestContext().getUserContext();

		SimpleInspectorPaneBuilder pb = new SimpleInspectorPaneBuilder(null, false);

		pb.addFieldToPane(InventoryArchiveField.AR_UNIT_IMPEDIMENT_ROAD, _arUnitValues, true, true);
		pb.addFieldToPane(InventoryArchiveField.AR_UNIT_IMPEDIMENT_RAIL, _arUnitValues, true, true);
		pb.addFieldToPane(InventoryArchiveField.AR_UNIT_IMPEDIMENT_VESSEL, _arUnitValues, true, true);
		// Consignee and shipper are shown only to users with this privilege. They are fetched in
		// every case but not displayed without it.
		if (ArgoPrivs.INSPECT_UNIT_SHIPPERCONSIGNEE.isAllowed(uc)) {
			pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_CONSIGNEE_BZU_ID, _arUnitValues, true, true);
			pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GDS_SHIPPER_BZU_ID, _arUnitValues, true, true);
		}
		// A visit field placed among unit fields; it reads from _ufvValues.
		pb.addFieldToPane(InventoryArchiveField.AR_UFV_IS_CALLING_CSI_COUNTRY, _ufvValues, true, false);

		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_GROUP_ID, _arUnitValues, true, false);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_RTG_TRUCKING_COMPANY, _arUnitValues, true, true);
		pb.addFieldToPane(InventoryArchiveField.AR_UNIT_DRAY_STATUS, _arUnitValues, true, false);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_RTG_RETURN_TO_LOCATION, _arUnitValues, true, false);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_RTG_DESCRIPTION, _arUnitValues, true, false);

		pb.addFieldToPane(InventoryArchiveField.AR_UNIT_WAY_BILL_NBR, _arUnitValues, true, true);
		pb.addFieldToPane(InventoryArchiveField.AR_UNIT_WAY_BILL_DATE, _arUnitValues, true, true);

		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_RTG_BOND_TRUCKING_COMPANY, _arUnitValues, true, true);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_RTG_BOND_DESTINATION, _arUnitValues, true, true);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_AGENT1_ID, _arUnitValues, true, true);
		pb.addFieldToPane(ArchiveUnitField.AR_UNIT_AGENT2_ID, _arUnitValues, true, true);

        // Flex fields are added after all fixed fields and before the filler row, so they appear
        // at the end of the lower pane.
        setFlexFieldPane(pb);
		pb.addFillerRow();

		return ViewHelper.createTitledBorderPane(pb.getComponent(), InventoryPropertyKeys.ETC);
	}

	private ULCComponent getNotesPane() {
		// The pane title is translated through the current request's message translator.
		MessageTranslator translator = UlcRequestContextFactory.currentUlcRequestContext().getMessageTranslator();
		SimpleInspectorPaneBuilder notesPane = new SimpleInspectorPaneBuilder(translator.getMessage(InventoryPropertyKeys.UNIT_NOTE), true);
		// The remark is the only field in the notes pane, shown as a text block.
		notesPane.addTextBlockFieldToPane(InventoryArchiveField.AR_UNIT_REMARK, _arUnitValues, true, true, 0);
		return notesPane.getComponent();
	}
}
