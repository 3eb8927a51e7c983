/*
 * Computes the header title of a unit inspector. For a variform header command, the title comes
 * from a property key resolved for this inspector and header form. The unit icon form then
 * replaces that title with a role or equipment-class label read from the unit facility visit. Any
 * other command keeps the caller's current title. The logic is a default method that implementing
 * classes inherit.
 */
package com.talbero.inventory.presentation.inspector;

import com.talbero.argo.business.atoms.EquipClassEnum;
import com.talbero.framework.metafields.MetafieldId;
import com.talbero.framework.presentation.FrameworkPresentationUtils;
import com.talbero.framework.presentation.command.IBaseCommand;
import com.talbero.framework.presentation.command.VariformUiCommand;
import com.talbero.framework.presentation.context.RequestContext;
import com.talbero.framework.presentation.variforms.util.VariformUtils;
import com.talbero.framework.util.internationalization.PropertyKey;
import com.talbero.inventory.InventoryBizMetafield;
import com.talbero.inventory.InventoryPropertyKeys;
import com.talbero.inventory.business.api.UnitField;
import com.talbero.inventory.business.atoms.EqUnitRoleEnum;

import java.io.Serializable;

@SuppressWarnings("java:S100")
public interface IUnitInspectorLayoutStrategyHelper {

	/**
	 * Returns inCurrentTitle unchanged unless inCommand is a VariformUiCommand; inCurrentTitle is
	 * also passed to the key lookup.
	 */
	default String computeUnitInspectorHeaderTitle(RequestContext inRequestContext, IBaseCommand inCommand, String inVariformId, String inCurrentTitle) {
		String outTitle = inCurrentTitle;
		if (inCommand instanceof VariformUiCommand) {
			VariformUiCommand headerCmd = (VariformUiCommand)inCommand;
			PropertyKey titlePropertyKey = VariformUtils.getProopertyKeyForHeaderViewTitleBelongingToInspector(inRequestContext, inVariformId, headerCmd.getVariformId(), inCurrentTitle);
			// The translated key title replaces the current one for every variform header command,
			// not only for the unit icon form.
			outTitle = inRequestContext.getMessageTranslator().getMessage(titlePropertyKey);

			if ("FORM_UNIT_ICON".equals(headerCmd.getVariformId())) {
				// The first element of the command's source is taken as a UnitFacilityVisit
				// primary key, and every lookup below uses it.
				Serializable ufvGkey = (Serializable) inCommand.getSource().get(0);
				EqUnitRoleEnum roleClass = (EqUnitRoleEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, UnitField.UFV_UNIT_ROLE);
				// Role is checked before equipment class, in the order carriage, accessory,
				// accessory on chassis, payload; a unit with role PAYLOAD gets the payload label
				// even if its equipment class is chassis.
				if (EqUnitRoleEnum.CARRIAGE.equals(roleClass)) {
					outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.CARRIAGE);
				} else if (EqUnitRoleEnum.ACCESSORY.equals(roleClass)) {
					outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.ACCESSORY);
				} else if (EqUnitRoleEnum.ACCESSORY_ON_CHS.equals(roleClass)) {
					outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.ACCESSORY_ON_CHS);
				} else if (EqUnitRoleEnum.PAYLOAD.equals(roleClass)) {
					outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.PAYLOAD);
				} else {
					// The equipment class is read through the unit field qualified from the visit
					// entity, because ufvGkey keys a UnitFacilityVisit and not a Unit.
					MetafieldId qualifiedField = UnitField.getQualifiedField(UnitField.UE_EQ_CLASS, "UnitFacilityVisit");
					EquipClassEnum eqClass = (EquipClassEnum) FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, qualifiedField);
					boolean isChassis = EquipClassEnum.CHASSIS.equals(eqClass);
					boolean isAccessory = EquipClassEnum.ACCESSORY.equals(eqClass);

					qualifiedField = UnitField.getQualifiedField(InventoryBizMetafield.UNIT_HAS_PAYLOAD_EQUIPMENT, "UnitFacilityVisit");
					// Boolean.TRUE.equals treats a null field value as not a bundle.
					boolean isBundle = Boolean.TRUE.equals(FrameworkPresentationUtils.getEntityFieldValue("UnitFacilityVisit", ufvGkey, qualifiedField));

					// Chassis beats accessory, which beats bundle; when none applies, the
					// key-based title from above stays.
					if (isChassis) {
						outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.CHASSIS);
					} else if (isAccessory) {
						outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.ACCESSORY);
					} else if (isBundle) {
						outTitle = FrameworkPresentationUtils.getTranslation(InventoryPropertyKeys.BUNDLE);
					}
				}
			}
		}
		return outTitle;
	}
}
