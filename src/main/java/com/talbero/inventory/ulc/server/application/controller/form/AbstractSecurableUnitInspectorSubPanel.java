package com.talbero.inventory.ulc.server.application.controller.form;

import com.talbero.argo.ulc.server.application.controller.form.AbstractSecurableInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;

/**
 * Subpanels extending this class put their underlying representations in the proper folder of the Unit Inspector.
 *
 */
public abstract class AbstractSecurableUnitInspectorSubPanel extends AbstractSecurableInspectorPanel {
    @Override
    protected String getParentInspectorName() {
        // The parent folder name is looked up through translation, so it matches the inspector
        // title in the user's language.
        return ViewHelper.getTranslation(InventoryPropertyKeys.UNIT_INSPECTOR_GENERAL_TITLE);
    }

    @Override
    public String getEntityName() {
        // Every subpanel of this type is bound to UnitFacilityVisit.
        return "UnitFacilityVisit";
    }

}
