package com.talbero.inventory.presentation.controller;

import com.talbero.argo.ArgoRefField;
import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.argo.presentation.ArgoLovFactory;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.context.PresentationContextUtils;
import com.talbero.framework.presentation.ui.BatchValueHolderFormController;
import com.talbero.framework.presentation.ui.ICarinaLovWidget;
import com.talbero.framework.presentation.ui.ICarinaWidget;
import com.talbero.framework.util.ValueHolder;
import com.talbero.inventory.InventoryField;

/**
 * Same as BatchValueHolderFormController, override to allow customization on which field is which,
 * especially the id for damage type and damage component.
 */

public class EquipmentDamageVHFormController extends BatchValueHolderFormController {

	/**
	 * Clears the equipment role from the request context before the base cleanup, so a later form
	 * cannot read this form's equipment class.
	 */
	@Override
	public void dispose() {
		// One more step in cleaning up context
		PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), null);
		super.dispose();
	}

	public Object getValueForWidget(MetafieldId inMetafieldId, ValueHolder inValues) {
		// Special cases follows. The Metafield of the value is not associate with db field, does not have correct metafield value to bind.
		// Both Container/Chassis/Accessory have their own EqDamageType and EqComponent, but labels the metafield with the same names in varient.
		//inMetafieldId = DMGITEM_TYPE / DMGITEM_COMPONENT,  value id = inValues.getFieldValue(ArgoRefField.EQDMGTYP_GKEY)
		if (InventoryField.DMGITEM_TYPE.equals(inMetafieldId)) {
			// Damage items from all equipment classes share these metafield names, so the bound
			// value is taken from the class-specific gkey field instead.
			return inValues.getFieldValue(ArgoRefField.EQDMGTYP_GKEY);
		}
		// inMetafieldId = DMGITEM_COMPONENT, value id = inValues.getFieldValue(ArgoRefField.EQCMP_GKEY)
		if (InventoryField.DMGITEM_COMPONENT.equals(inMetafieldId)) {
			return inValues.getFieldValue(ArgoRefField.EQCMP_GKEY);
		}
		return inValues.getFieldValue(inMetafieldId);
	}

	/**
	 * Call through to the batch value holder configure(),
	 * then test for a damage LOV we can specialize, like with equipment type.
	 *
	 */
	@Override
	protected void configure() {
		super.configure();
		// An equipment class placed in the request context takes precedence over the
		// "equipmentClass" form attribute.
		EquipClassEnum equipClass = (EquipClassEnum) PresentationContextUtils.getRequestContext().getAttribute(InventoryField.UE_EQ_ROLE.getFieldId());

		// Fall back to the equipment class passed as a form attribute
		if (equipClass == null && getAttribute("equipmentClass") != null) {
			equipClass = EquipClassEnum.getEnum((String) getAttribute("equipmentClass"));
		}
		// With a null class no branch matches, and both LOVs keep their variform-defined keys.
		configureDamageTypeLov(equipClass);
		configureDamageComponentLov(equipClass);
		// Cleared right after it is read, so the request attribute affects only this one form
		// configuration.
		PresentationContextUtils.getRequestContext().setAttribute(InventoryField.UE_EQ_ROLE.getFieldId(), null);
	}


	private void configureDamageComponentLov(EquipClassEnum inEquipClass) {
		ICarinaWidget damageComp = getFormWidget(InventoryField.DMGITEM_COMPONENT);
		if (damageComp != null) {
			// The cast assumes the component widget is an LOV widget. Any other widget type throws
			// ClassCastException.
			if (EquipClassEnum.CONTAINER.equals(inEquipClass)) {
				((ICarinaLovWidget) damageComp).setLovKey(ArgoLovFactory.CTR_COMPONENT);
			}
			if (EquipClassEnum.CHASSIS.equals(inEquipClass)) {
				((ICarinaLovWidget) damageComp).setLovKey(ArgoLovFactory.CHS_COMPONENT);
			}
			if (EquipClassEnum.ACCESSORY.equals(inEquipClass)) {
				((ICarinaLovWidget) damageComp).setLovKey(ArgoLovFactory.ACC_COMPONENT);
			}
		}
	}

	private void configureDamageTypeLov(EquipClassEnum inEquipClass) {
		ICarinaWidget damageType = getFormWidget(InventoryField.DMGITEM_TYPE);
		if (damageType != null) {
			// The cast assumes the damage type widget is an LOV widget. Any other widget type
			// throws ClassCastException.
			if (EquipClassEnum.CONTAINER.equals(inEquipClass)) {
				((ICarinaLovWidget) damageType).setLovKey(ArgoLovFactory.CTR_DAMAGE_TYPE);
			}
			if (EquipClassEnum.CHASSIS.equals(inEquipClass)) {
				((ICarinaLovWidget) damageType).setLovKey(ArgoLovFactory.CHS_DAMAGE_TYPE);
			}
			if (EquipClassEnum.ACCESSORY.equals(inEquipClass)) {
				((ICarinaLovWidget) damageType).setLovKey(ArgoLovFactory.ACC_DAMAGE_TYPE);
			}
		}
	}
}
