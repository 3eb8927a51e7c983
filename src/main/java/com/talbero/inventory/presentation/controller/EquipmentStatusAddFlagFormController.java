/*
 * Opens the add-flag form for EquipmentState entities and works out which gkeys it targets: the
 * "source" attribute list when there is one, otherwise the base entity gkey or, failing that, its
 * parent's gkey.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.AddFlagFormController;

import java.io.Serializable;
import java.util.List;

/**
 * This Class is used for equipment status event aggregation form
 *
 */
public class EquipmentStatusAddFlagFormController extends AddFlagFormController{

    @Override
    public boolean initForm() {
        // Associate the form with the equipment state entity
        setAttribute("entityname", "EquipmentState");
		setAttribute("parentWindow", getParentWindow());
		return super.initForm();
    }

	@Override
	public Serializable[] getPrimaryKeys() {
		List<Serializable> gkeyList = (List<Serializable>) getAttribute("source");

		if (gkeyList != null && !gkeyList.isEmpty()) {
			if (gkeyList.size() == 1) {
				// A single null entry falls back to the base entity's parent gkey; two or more
				// entries are passed through as given, nulls included.
				return (gkeyList.get(0) == null)
						? new Serializable[]{getBaseEntityParentsGkey()}
						: new Serializable[]{gkeyList.get(0)};
			} else {
				return gkeyList.toArray(new Serializable[gkeyList.size()]);
			}
		} else {
			return (getBaseEntityGkey() != null)
					? new Serializable[]{getBaseEntityGkey()}
					: new Serializable[]{getBaseEntityParentsGkey()};
		}
	}


}
