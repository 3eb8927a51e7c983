/*
 * Shows the event history of a unit opened from a unit facility visit, turning the visit key into
 * the unit key and gating actions by privilege.
 */
package com.talbero.inventory.presentation;

import com.talbero.argo.presentation.view.EventsViewUiTableManager;
import com.talbero.argo.security.ArgoPrivs;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.util.FrameworkUserActions;
import com.talbero.framework.presentation.util.UserAction;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

public class UnitEventsViewUiTableManager extends EventsViewUiTableManager  {

	/**
	 * UPDATE is allowed only with the EDIT_UNIT_EVENT_HISTORY privilege for the current user;
	 * other actions fall through to the superclass.
	 */
	@Override
	public boolean isGrantedBySecurity(UserAction inAction) {
		if (FrameworkUserActions.VIEW.equals(inAction)) {

			//Viewing is never granted for unit event history
			return false;				

		} else if (FrameworkUserActions.UPDATE.equals(inAction)) {
			return ArgoPrivs.EDIT_UNIT_EVENT_HISTORY.isAllowed(FrameworkPresentationUtils.getUserContext());
		}
		return super.isGrantedBySecurity(inAction);
	}
	
	
	
	public String getBaseEntityName() {
		return "Unit";
	}

	/**
	 * The superclass key is read as a UnitFacilityVisit key, and that visit's unit key is
	 * returned.
	 */
	@Override
	public Serializable getMasterPrimaryKey() {
		Serializable entityGkey = super.getMasterPrimaryKey();
		return (Serializable)FrameworkPresentationUtils.getEntityFieldValue(
					"UnitFacilityVisit", entityGkey, UnitField.UFV_UNIT_GKEY);
	}
}
