/*
 * Shows the bills of lading for one unit visit in a child table driven by the "INV064" controller.
 * It also supplies a securable sub-panel that ties viewing to the bill-of-lading inspect privilege
 * for the same key.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableAwareSubPanel;
import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableSubPanel;
import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.security.InventoryPrivs;
import com.talbero.inventory.ulc.server.application.controller.form.DefaultUnitInspectorSecurableSubPanel;
import com.talbero.inventory.ulc.server.application.controller.table.UnitBillOfLadingChildTableViewController;

import java.io.Serializable;

import org.apache.log4j.Logger;

/**
 * @see DefaultUnitInspectorSecurableSubPanel
 */
@SuppressWarnings({"unchecked", "unused"})
public class UnitBillOfLadingInspectorPanel extends AbstractChildTableViewInspectorPanel implements IArgoSecurableAwareSubPanel {

	private static final Logger LOGGER = Logger.getLogger(UnitBillOfLadingInspectorPanel.class);

	public UnitBillOfLadingInspectorPanel() {
		super();
	}

	public UnitBillOfLadingInspectorPanel(Serializable inUnitFacilityVisitGkey) {
		// The visit key becomes the panel's primary key; no entity name is passed.
		super(inUnitFacilityVisitGkey, null, new UnitBillOfLadingChildTableViewController("INV064", (String) null));
	}

	public String getInspectorName() {
		return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_BILL_OF_LADING);
	}

	@Override
	public IArgoSecurableSubPanel getSecurableSubPanel() {
		// Uses getPrimaryKey, so the privilege is checked against the visit key given to the
		// constructor; a new sub-panel is built on each call.
		return new DefaultUnitInspectorSecurableSubPanel(this, InventoryPrivs.INSPECT_UNIT_BILL_OF_LADING, getPrimaryKey());
	}
}
