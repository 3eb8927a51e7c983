package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.inventory.InventoryField;
import com.talbero.inventory.business.api.UnitField;

import java.io.Serializable;
import java.util.List;

/**
 * Logic for unit damages form controller. Equipment Role is set according to the Unit.
 */
public class UnitDamagesFormController extends UnitBaseFormController {


	/**
	 * overriding init form adding attribute 'ER' from unit source
	 * 
	 * @return initValues
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean initForm() {
		// super.initForm runs first because it caches the UFV gkey that getUnitGkey reads.
		boolean initValues = super.initForm();
		List<Serializable> selSource = (List<Serializable>) getAttribute("source");
		EquipClassEnum eqClass =(EquipClassEnum)FrameworkPresentationUtils.getEntityFieldValue("Unit", getUnitGkey(), UnitField.UE_EQUIP_CLASS);
		// The request-context equipment role is set only when the unit has an equipment class.
		if (eqClass != null)
			PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), eqClass);
		
		return initValues;
	}
	
}
