/*
 * When a new goods declaration is submitted, sets its goods field to the unit's goods key before
 * the standard submit runs. The key is resolved through the inherited lookups, which go from the
 * unit visit to the unit and then to its goods.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Sets the unit's goods on a new goods declaration before it is submitted.
 */
public class UnitGdsDeclarationFormController extends UnitBaseFormController {
    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @Override

            @NotNull
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // A null gkey marks a new declaration; existing ones keep their stored goods and
                // are submitted unchanged.
                if (inEntityGkey == null) {
                    inOutFieldChanges.setFieldChange(InventoryField.GDSDECL_GOODS, UnitGdsDeclarationFormController.this.getGdsGkey());
                }

                return super.submit(inEntityName, inEntityGkey, inOutFieldChanges);
            }
        };
    }
}
