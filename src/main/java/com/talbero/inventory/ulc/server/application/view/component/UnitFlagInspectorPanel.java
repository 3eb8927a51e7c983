/*
 * Shows flag history for a logical entity, with access gated on the holds and permissions
 * privilege checked against the unit visit.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.security.ArgoPrivs;
import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableAwareSubPanel;
import com.talbero.argo.ulc.server.application.controller.form.IArgoSecurableSubPanel;
import com.talbero.argo.ulc.server.application.view.component.FlagHistoryInspectorPanel;
import com.talbero.inventory.ulc.server.application.controller.form.DefaultUnitInspectorSecurableSubPanel;

import java.io.Serializable;

/**
 * @see DefaultUnitInspectorSecurableSubPanel
 */
@SuppressWarnings({"unchecked", "unused"})
public class UnitFlagInspectorPanel extends FlagHistoryInspectorPanel implements IArgoSecurableAwareSubPanel {

	// The visit key is kept apart from the entity key the superclass receives, since only the
	// securable sub-panel uses it.
	private Serializable _ufvGkey;

	public UnitFlagInspectorPanel(Serializable inLogicalEntityGkey, String inEntityName, Serializable inUfvGkey) {
		super(inLogicalEntityGkey, inEntityName);
		_ufvGkey = inUfvGkey;
	}

	/**
	 * Returns a new instance of DefaultUnitInspectorSecurableSubPanel
	 *
	 * @return IArgoSecurableSubPanel
	 */
	@Override
	public IArgoSecurableSubPanel getSecurableSubPanel() {
		// The privilege check runs against the visit key, not the logical entity key given to the
		// superclass.
		return new DefaultUnitInspectorSecurableSubPanel(this, ArgoPrivs.INSPECT_UNIT_HOLDSPERMS, _ufvGkey);
	}
}
