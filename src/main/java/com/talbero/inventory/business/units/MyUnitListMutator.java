package com.talbero.inventory.business.units;

import com.talbero.argo.business.security.MyListMutator;

import java.io.Serializable;

/**
 * My-list mutator for unit facility visits, using the default preener.
 */
public class MyUnitListMutator
		extends MyListMutator
 {

	public MyUnitListMutator(boolean inAdding, Serializable[] inChangedKeysRaw) {
		super("UnitFacilityVisit", inAdding, inChangedKeysRaw);
		
		// The default preener is set inside the constructor, so it is in place before any caller
		// can run an update on this instance.
		this.setPreener( new DefaultMyListPreener( this ) );
	}

}
