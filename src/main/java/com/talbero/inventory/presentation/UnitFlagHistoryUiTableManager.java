/*
 * Shows a unit's flag history, with the master key turned from a visit key into its unit key.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.presentation.view.FlagHistoryUiTableManager;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

public class UnitFlagHistoryUiTableManager extends FlagHistoryUiTableManager {


	public String getBaseEntityName() {
		return "Unit";
	}

	/**
	 * A null visit key returns null before any lookup is made.
	 */
	@Override
	public Serializable getMasterPrimaryKey() {
		Serializable ufvGkey = super.getMasterPrimaryKey();
		if (ufvGkey == null) {
			return null;
		} else {
			return (Serializable)FrameworkPresentationUtils.getEntityFieldValue(
						"UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_GKEY);
		}
	}

}
