/*
 * Customises an Argo table for units. The export hook has an empty body, and a select action is
 * registered as a form command in the inherited action map.
 */
package com.talbero.inventory.zk.view;

import com.talbero.argo.presentation.util.ArgoUserActions;
import com.talbero.argo.zk.view.ArgoZTable;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.inventory.InventoryPropertyKeys;

public class UnitZTable extends ArgoZTable {

    /**
     * Empty body, so calling this hook adds no export command to the table.
     */
    protected void addExportSnxCommand() {
    }

    protected void addSelectCommandAction() {
        final VariformUiCommand selectAction = new VariformUiCommand("FORM_SELECT_ACTION");
        selectAction.setAttribute("enable", "oneOrMoreSources");
        selectAction.setAttribute("entityname", "UnitFacilityVisit");
        selectAction.setLabel(FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.INV_ACTION_KEYSTROKE));
        selectAction.setUserAction(ArgoUserActions.INV_ACTION_KEYSTROKE.getName());
        // The map key matches the command id, so a later put with this key replaces this command.
        _actionsAppMap.put("FORM_SELECT_ACTION", selectAction);
    }
}
