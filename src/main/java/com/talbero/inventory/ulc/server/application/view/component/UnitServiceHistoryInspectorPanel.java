/*
 * Event history inspector for a unit. It hands the parent the unit key, the entity name and a
 * UnitEventHistoryChildTableViewController on "TABLE_EVENT_HISTORY_BASE", and keeps the visit key
 * separately. The visit key is used only to secure the panel with INSPECT_UNIT_HISTORY.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableAwareSubPanel;
import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableSubPanel;
import com.talbero.inventory.ulc.server.application.controller.form.DefaultUnitInspectorSecurableSubPanel;
import com.talbero.inventory.ulc.server.application.controller.table.UnitEventHistoryChildTableViewController;
import com.talbero.services.ulc.server.application.view.component.EventHistoryInspectorPanel;

import java.io.Serializable;

public class UnitServiceHistoryInspectorPanel extends EventHistoryInspectorPanel implements IArgoSecurableAwareSubPanel {

	private Serializable _ufvGkey;

	public UnitServiceHistoryInspectorPanel(Serializable inUnitGkey, String inEntityName, Serializable inUfvGkey) {
		// The controller's second argument is a null String, cast so the intended constructor
		// overload is chosen.
		super(inUnitGkey, inEntityName, new UnitEventHistoryChildTableViewController("TABLE_EVENT_HISTORY_BASE", (String) null, inEntityName));
		_ufvGkey = inUfvGkey;
	}

	@Override
	public IArgoSecurableSubPanel getSecurableSubPanel() {
		// Each call builds a new securable subpanel that pairs this panel with the history
		// privilege and the visit key, not the unit key.
		return new DefaultUnitInspectorSecurableSubPanel(this, ArgoPrivs.INSPECT_UNIT_HISTORY, _ufvGkey);
	}
}
