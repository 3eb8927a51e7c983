/*
 * Adapts the shared add-flag form to units: it names Unit as the entity before base init and turns
 * the selected facility visit keys into unit keys.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.presentation.controller.AddFlagFormController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

public class UnitAddFlagFormController extends AddFlagFormController {

    public boolean initForm() {
        this.setAttribute("entityname", "Unit");
        this.setAttribute("parentWindow", this.getParentWindow());
        return super.initForm();
    }

    /**
     * Each base primary key is a visit gkey mapped to its unit gkey, keeping order and length, so
     * two selected visits give two unit keys.
     */
    public Serializable[] getPrimaryKeys() {
        Serializable[] primaryKeys = super.getPrimaryKeys();
        Serializable[] unitGkeys = new Serializable[primaryKeys.length];
        for(int i = 0; i < primaryKeys.length; ++i) {
            unitGkeys[i] = (Serializable)FrameworkPresentationUtils.
                    getEntityFieldValue("UnitFacilityVisit", primaryKeys[i],
                                             UnitField.UFV_UNIT_GKEY);
        }

        return unitGkeys;
    }
}
