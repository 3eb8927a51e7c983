package com.talbero.inventory.presentation.controller;

import com.talbero.framework.portal.BizResponse;
import com.talbero.framework.portal.FieldChanges;
import com.talbero.framework.presentation.ui.command.ISubmitFormCommand;
import com.talbero.framework.presentation.ui.command.SubmitFormCommand;
import com.talbero.inventory.InventoryField;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * When a new observed placard is created, this controller appends the unit gkey to the outgoing field changes
 * (under {@link InventoryField#OBSPLACARD_UNIT}) before submitting them.
 */
public class UnitObservedPlacardsFormController extends UnitBaseFormController {

    @Override
    public ISubmitFormCommand getCreateUpdateDataCommand() {
        return new SubmitFormCommand(this, createSubmitFormListener()) {
            @NotNull
            @Override
            public BizResponse submit(String inEntityName, Serializable inEntityGkey, FieldChanges inOutFieldChanges) {
                // A null gkey means a new placard is being created. Updates are submitted
                // unchanged. The unit is set on the caller's field changes, so it becomes part of
                // what is submitted.
                if(inEntityGkey == null) {
                    inOutFieldChanges.setFieldChange(InventoryField.OBSPLACARD_UNIT, getUnitGkey());
                }
                return super.submit(inEntityName, inEntityGkey, inOutFieldChanges);
            }
        };
    }
}
