/*
 * Adapts the physical status form to the visit's primary equipment class. Chassis and accessory
 * units get their own equipment type list. Outside bulk update, the reefer type widget is enabled
 * only for containers.
 */
package com.talbero.inventory.presentation.controller;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.argo.presentation.controller.ArgoDefaultBulkUpdateFormController;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.inventory.business.api.UnitField;

public class UnitUpdatePhysicalStatusFormController extends ArgoDefaultBulkUpdateFormController
{
	@Override
	protected void configure()
	{
		super.configure();

		EquipClassEnum eqClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", getEntityGkey(), UnitField.UFV_PRIMARY_EQ_CLASS);

		ICarinaLovWidget eqTypeWidget = (ICarinaLovWidget) getFormWidget(UnitField.UFV_EQUIP_TYPE);
		if (eqTypeWidget != null)
		{
			// Any other class, including null, keeps the list the base configured.
			if (EquipClassEnum.CHASSIS.equals(eqClass))
			{
				eqTypeWidget.setLovKey(ArgoLovFactory.CHS_EQUIP_TYPE);
			}
			else if (EquipClassEnum.ACCESSORY.equals(eqClass))
			{
				eqTypeWidget.setLovKey(ArgoLovFactory.ACRY_EQUIP_TYPE);
			}
		}

		ICarinaLovWidget eqRfrTypeWidget = (ICarinaLovWidget) getFormWidget(UnitField.UFV_PRIMARY_EQ_RFR_TYPE);
		// In bulk update, the reefer widget's enabled state is left as the base set it.
		if (!isBulkUpdate() && eqRfrTypeWidget != null)
		{

			eqRfrTypeWidget.setEnabled(EquipClassEnum.CONTAINER.equals(eqClass));
		}
	}
}
