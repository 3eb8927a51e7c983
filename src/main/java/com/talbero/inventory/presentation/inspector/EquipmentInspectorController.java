/*
 * Adds the equipment damages table to the inspector only when the user may view it, checked
 * through the securable helper; every other variform follows the parent controller's rule.
 */
package com.talbero.inventory.presentation.inspector;

import com.talbero.argo.presentation.ui.inspector.DefaultArgoInspectorController;

import org.jetbrains.annotations.NotNull;

public class EquipmentInspectorController extends DefaultArgoInspectorController implements ISecurableInspectionHelper {

    @Override
    public boolean shouldInspectionBeAdded(@NotNull String inVariformId) {
        if ("TABLE_EQ_DAMAGES".equals(inVariformId)) {
            return isInspectionSecurable(inVariformId);
        }
        return super.shouldInspectionBeAdded(inVariformId);
    }
}
