/*
 * Hands the unit key and a new attached-equipment child table controller to the base child-table
 * inspector, and supplies only the translated inspector name.
 */
package com.talbero.inventory.ulc.server.application.view.component;

import com.talbero.argo.ulc.server.application.view.component.AbstractChildTableViewInspectorPanel;
import com.talbero.framework.ulc.server.application.view.ViewHelper;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.ulc.server.application.controller.table.AttachedEquipmentChildTableViewController;

import java.io.Serializable;

/**
 * Inspector panel listing the equipment attached to a unit in a child table.
 */
public class AttachedEquipmentInspectorPanel extends AbstractChildTableViewInspectorPanel {

    /**
     * A new controller is created for each panel, so every panel has its own controller instance.
     */
    public AttachedEquipmentInspectorPanel(Serializable inUnitGkey) {
        super(inUnitGkey, null, new AttachedEquipmentChildTableViewController());
    }

    /**
     * The name is translated through ViewHelper on each call rather than stored.
     */
    @Override
    public String getInspectorName() {
        return ViewHelper.getTranslation(InventoryPropertyKeys.INSPECTOR_ATTACHED_EQUIPMENT);
    }
}
