package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.FormController;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

/**
 * Logic for unit equipment damages form controller
 * Equipment Role is taken from unit
 * Damages table UI have dependent fields - equipment type list is changed according to the equipment role
 *  
 */
public class UnitEquipmentDamagesFormController extends FormController {

    /**
     * overriding init form adding attribute 'ER' from unit source
     *
     * @return initValues
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean initForm() {
        List<Serializable> selSource = (List<Serializable>) getAttribute("source");
        // The form's own entity gkey is read here as a Unit key.
        EquipClassEnum eqClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("Unit", getEntityGkey(), UnitField.UE_EQUIP_CLASS);
        // Any class other than chassis or accessory, including none, maps to CONTAINER.
        String equipmentClass = "CONTAINER";
        if (EquipClassEnum.CHASSIS.equals(eqClass)) {
            equipmentClass = "CHASSIS";
        } else if (EquipClassEnum.ACCESSORY.equals(eqClass)) {
            equipmentClass = "ACCESSORY";
        }


        if (eqClass != null) {
            PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), eqClass);
        }
        // Both attributes are set before super.initForm, so they are already present while the
        // form initializes.
        setAttribute("equipmentClass", equipmentClass);
        return super.initForm();
    }

}
