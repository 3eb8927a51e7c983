/*
 * Opens the INV032 variform for a unit, passing along the unit's equipment class. innerExecute
 * reads the class of the first given unit and maps it to the text CHASSIS, ACCESSORY or CONTAINER.
 * When both the class and a request context exist, it stores the raw class in that context. It
 * then runs the form on all the given keys.
 */
package com.talbero.inventory.presentation.command;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;

/**
 * Opens the equipment damages form for a unit.
 *
 */
@SuppressWarnings("serial")
public class UnitEquipDamagesVariformCommand extends UnitAdaptiveVariformEntityCommand {

    protected UnitEquipDamagesVariformCommand() {
        super("Unit");
    }

    /**
     * Injects the equipment role into the request context prior to loading the screen.
     */
    @Override
    protected void innerExecute(String inEntityName, Serializable[] inPrimaryKeys) {
        // Only the first key is read, so a multi-selection takes its class from the first unit,
        // and inPrimaryKeys must hold at least one key.
        final EquipClassEnum eqClass = (EquipClassEnum)
                FrameworkPresentationUtils.getEntityFieldValue("Unit",
                        inPrimaryKeys[0], UnitField.UE_EQUIP_CLASS);

        // CONTAINER is kept for any other class and also for a null class.
        String equipmentClass = "CONTAINER";
        if (EquipClassEnum.CHASSIS.equals(eqClass)) {
            equipmentClass = "CHASSIS";
        } else if (EquipClassEnum.ACCESSORY.equals(eqClass)) {
            equipmentClass = "ACCESSORY";
        }
        final RequestContext rc = PresentationContextUtils.getRequestContext();
        // The context attribute is skipped when the class is null or no request context exists,
        // but the form still opens.
        if (eqClass != null && rc != null) {
            rc.setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), eqClass);
        }
        VariformUiCommand variformUiCommand = new VariformUiCommand("INV032");
        variformUiCommand.setAttribute("equipmentClass", equipmentClass);
        variformUiCommand.execute(inEntityName, inPrimaryKeys);
    }
}
